/*
 * Lets the user join a league by code or create one with a name and starting matchweek, on two
 * tabs that swap which form is visible. Each submit button hands a task to the AsyncTaskManager,
 * which reports back through onTaskComplete. A deep link whose host is join-league fills the code
 * field from its query. On success the leagues list is flagged for reload and the screen closes,
 * and a created league first opens its invite screen.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.LeagueCreateLeagueTask;
import com.cytalix.app.async.LeagueJoinByCodeTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.adapters.SpinnerMatchweekAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeagueJoinCreateActivity extends BaseActivity implements OnTaskCompleteListener {

	private View mButtonJoinSubmit, mButtonCreateSubmit, mJoinLayout, mCreateLayout;
	private EditText mEditTextLeagueName, mEditTextLeagueCode;
	private Spinner mSpinnerMatchweek;
	AsyncTaskManager mAsyncTaskManager;
	
	private TextView mMenuJoin, mMenuCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mAsyncTaskManager  = new AsyncTaskManager(this,this);
		setContentView(R.layout.league_join_create_league);
		
		mButtonCreateSubmit = findViewById(R.id.btn_create_submit);
		mButtonJoinSubmit = findViewById(R.id.btn_join_submit);
		
		
		mEditTextLeagueName = (EditText) findViewById(R.id.league_name);
		mEditTextLeagueCode = (EditText) findViewById(R.id.league_code);
		mSpinnerMatchweek = (Spinner) findViewById(R.id.matchweek);
        
        mJoinLayout = findViewById(R.id.join_layout);
        mCreateLayout = findViewById(R.id.create_layout);
        
        
        mMenuJoin = (TextView) findViewById(R.id.menu_join);
        mMenuCreate = (TextView) findViewById(R.id.menu_create);
        
        // The Join tab starts in the selected state.
        mMenuJoin.setSelected(true);
        // Switching to Create hides the join form and moves the selected state, medium font and
        // highlight colour from the Join label to the Create label; the Join listener below does
        // the reverse.
        mMenuCreate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mJoinLayout.setVisibility(View.GONE);
	            mCreateLayout.setVisibility(View.VISIBLE);
	            
				mMenuJoin.setSelected(false);
				mMenuJoin.setTypeface(EPLFormat.getRobotoRegular(LeagueJoinCreateActivity.this));
				mMenuJoin.setTextColor(getResources().getColor(R.color.brownish_grey));
				
				mMenuCreate.setSelected(true);
				mMenuCreate.setTypeface(EPLFormat.getRobotoMedium(LeagueJoinCreateActivity.this));
				mMenuCreate.setTextColor(getResources().getColor(R.color.dusty_blue));
			}
		});
		mMenuJoin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCreateLayout.setVisibility(View.GONE);
	            mJoinLayout.setVisibility(View.VISIBLE);
	            
				mMenuCreate.setSelected(false);
				mMenuCreate.setTypeface(EPLFormat.getRobotoRegular(LeagueJoinCreateActivity.this));
				mMenuCreate.setTextColor(getResources().getColor(R.color.brownish_grey));
				
				mMenuJoin.setSelected(true);
				mMenuJoin.setTypeface(EPLFormat.getRobotoMedium(LeagueJoinCreateActivity.this));
				mMenuJoin.setTextColor(getResources().getColor(R.color.dusty_blue));
			}
		});
		
		// Matchweeks 1 to 38, so adapter position p holds matchweek p + 1.
		List<Integer> matchweeks = new ArrayList<Integer>();
        for(int i = 1; i <= 38; i++){
        	matchweeks.add(i);
        }

        SpinnerMatchweekAdapter adapter = new SpinnerMatchweekAdapter(this,  android.R.layout.simple_spinner_dropdown_item, matchweeks);
        mSpinnerMatchweek.setAdapter(adapter);
        
        // Passing the current gameweek as a position selects the next week: gameweek 12 selects
        // position 12, which is matchweek 13. At 38 there is no such position, so nothing is
        // selected. Any exception, such as having no cached points, is swallowed and the first
        // item stays selected.
        try{
	        if(mClient.getTeamPoints().getGameWeek() < 38){
	        	//+1 for next matchweek
	        	mSpinnerMatchweek.setSelection(mClient.getTeamPoints().getGameWeek());
	        }
        }catch(Exception ex){
        
        }
        
        
        mButtonJoinSubmit.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) { 
        		// The code is sent as typed, with no trimming or empty check here.
        		LeagueJoinByCodeTask task = new LeagueJoinByCodeTask(LeagueJoinCreateActivity.this, mEditTextLeagueCode.getText().toString());
        		mAsyncTaskManager.setupTask(task);
        	}
        });

        
        mButtonCreateSubmit.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) { 
        		// The spinner holds Integer items, so the selected item is the chosen starting
        		// matchweek.
        		LeagueCreateLeagueTask task = new LeagueCreateLeagueTask(LeagueJoinCreateActivity.this, mEditTextLeagueName.getText().toString(), (Integer)mSpinnerMatchweek.getSelectedItem());
        		mAsyncTaskManager.setupTask(task);
        	}
        });
        
		
		// A URI whose host is join-league fills in its code query value. Any failure here, such as
		// a URI with no host, is caught, and the field is left as it was.
		try {
			Uri data = getIntent().getData();
			if (data != null) {
				if (data.getHost().equals("join-league")) {
					String code = data.getQueryParameter("code");
					
					mEditTextLeagueCode.setText(code);
				}
			}
		}
		catch (Exception e) {
		}
		
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
			} else {
				Object result = null;
				try {
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result == null ) {
					if (task instanceof LeagueJoinByCodeTask) {
                        LeagueJoinByCodeTask task1 = (LeagueJoinByCodeTask) task;
                        // Static flag that tells LeaguesFragment to reload its list, since the
                        // join changed the user's leagues.
                        LeaguesFragment.setUpdate(true);
                        finish();
                    }
                    if (task instanceof LeagueCreateLeagueTask) {
                        LeagueCreateLeagueTask gptask = (LeagueCreateLeagueTask) task;
                        LeaguesFragment.setUpdate(true);
                        // The invite screen gets the new league's id under "league_id", and
                        // finish() removes this screen so Back does not return to the form.
                        Intent intent = new Intent(this, LeagueSettingsInviteActivity.class);
                        intent.putExtra("league_id", gptask.getLeagueId());
                        startActivity(intent);
                        finish();
                    }
				}
				else {
					Exception ex = (Exception) result;
					new AlertDialog.Builder(this)
					.setMessage(mClient.translate(ex.getMessage()))
					.setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
			}
		}
	}
}
