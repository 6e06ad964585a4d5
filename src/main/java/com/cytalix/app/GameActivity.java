/*
 * Runs the main game screen: a content frame that swaps fragments and a side menu that slides in
 * beside it, filled from the client's team status. onCreate wires each menu row to hideMenu, which
 * slides the menu away and then calls startFragment, and it picks the first fragment from a
 * pending deep link, a stored install-referrer league code or the team status. Team data arrives
 * through TeamPickTeamTask and then TeamGetTeamStatusTask, both reporting to onTaskComplete, which
 * stores results in mClient and calls populateMenu to redraw the menu. Opening the menu also runs
 * popupCheck, which fetches a server popup at most once every two minutes and shows it as a
 * dialog.
 */
package com.cytalix.app;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.PopupCheckTask;
import com.cytalix.app.async.TeamGetTeamStatusTask;
import com.cytalix.app.async.TeamPickTeamTask;
import com.cytalix.app.async.WidgetsGetPlayerFilterTask;
import com.cytalix.app.async.WidgetsListTeamsTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.team.League;
import com.cytalix.app.io.IOUtilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Acts as the fragment listener, the task-completion target for its AsyncTaskManagers, the
 * application's fragment-request listener and the client's team-update listener, so all of these
 * callbacks land on the UI of this one activity.
 */
public class GameActivity  extends BaseActivity implements BaseFragment.OnFragmentSelectedListener,OnTaskCompleteListener, CytaLixApplication.OnFragmentRequestListener, CytaLixClient.OnTeamUpdateListener{
	
	/**
	 * Tags the PrizeLeaguesActivity launch, from the deep link or the join-prize-league block, so
	 * onActivityResult can recognise its result.
	 */
	private static final int REQUEST_CODE_PRIZE_LEAGUE = 1016;
	
	/**
	 * Runs the team reload tasks; their completion comes back through onTaskComplete because this
	 * activity is passed as the listener.
	 */
	AsyncTaskManager mAsyncTaskManager;
	
	/**
	 * The content panel that slides right when the menu opens; its translationX is how
	 * onBackPressed tells whether the menu is open.
	 */
	View mMain;
	/**
	 * The menu panel, parked one panel width off-screen to the left while closed and slid to 0
	 * while open.
	 */
	View mMenu;
	
	boolean expanded;
	
	// Team Update Listener
	@Override
	public void onTeamUpdate() {
		// Any exception while refilling the menu is dropped here, so an update notification cannot
		// crash the caller.
		try{
			populateMenu();
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registers this activity and refreshes the menu on every start, so changes made while the
		// activity was stopped show up when it becomes visible again.
		mClient.setOnTeamUpdateListener(this);
		populateMenu();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a still-open server popup so its dialog window does not outlive the activity;
		// the dismiss listener set in popupCheck nulls the field once a dialog closes.
		if(mPopupAlertDialog != null)
			mPopupAlertDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void showHelp() {
		// Maps the fragment now in the content frame to a help page: pick-team gives page 1 and
		// transfers page 2, and any other fragment shows no help.
		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if(fr instanceof PickTeamGameActivityFragment){
			showHelp(1);
		}else if(fr instanceof TransferActivityFragment){
			showHelp(2);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Analytics failures are swallowed so that tracking can never stop the screen from being
		// built.
		try{
			Tracker t = ((CytaLixApplication) getApplication()).getDefaultTracker();
	        t.setScreenName("Game");
	        t.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e1) {
		}
	    
		// If the activity is already finishing at this point, nothing else is set up, which also
		// skips the layout and the background tasks below.
		if(isFinishing())
			return;
		
		CytaLixApplication app = (CytaLixApplication)getApplication();
		app.setOnFragmentRequestListener(this);
		
		// The manager needs the activity as both context and completion listener, so it must exist
		// before any click handler can call setupTask.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		
        setContentView(R.layout.game_fragment_layout);
        
        mMain = findViewById(R.id.main);
        mMenu = findViewById(R.id.menu);
        
        findViewById(R.id.menu_action_bar_btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        findViewById(R.id.menu_reload_game).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the team reload chain: onTaskComplete stores the team, then queues
				// TeamGetTeamStatusTask, whose result refreshes the menu.
				mAsyncTaskManager.setupTask(new TeamPickTeamTask(GameActivity.this, null, null));
			}
		});
        
        findViewById(R.id.action_bar_btn_men).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The width is read at click time, after layout, so the slide distance matches the
				// panel's actual size.
				showMenu(mMain.getWidth());
			}
		});
        
        findViewById(R.id.menu_pick_team).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu row follows the same guard order: with no team the user is sent to
				// new-season team picking, with the game closed to the season-break screen, and
				// otherwise to the row's own fragment.
				if(mClient.getTeamStatus().isNoTeam())
					hideMenu(mMain.getWidth(), new PickTeamNewSeasonActivityFragment());
				else if(mClient.getTeamStatus().isGameClosed())
					hideMenu(mMain.getWidth(), new SeasonBreakFragment());
				else
					hideMenu(mMain.getWidth(), new PickTeamGameActivityFragment());
			}
		});
        
        findViewById(R.id.menu_latest_points).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClient.getTeamStatus().isNoTeam())
					hideMenu(mMain.getWidth(), new PickTeamNewSeasonActivityFragment());
				else if(mClient.getTeamStatus().isGameClosed())
					hideMenu(mMain.getWidth(), new SeasonBreakFragment());
				else
					hideMenu(mMain.getWidth(), new LatestPointsActivityFragment());
			}
		});
        
        findViewById(R.id.menu_transfers).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClient.getTeamStatus().isNoTeam())
					hideMenu(mMain.getWidth(), new PickTeamNewSeasonActivityFragment());
				else if(mClient.getTeamStatus().isGameClosed())
					hideMenu(mMain.getWidth(), new SeasonBreakFragment());
				else
					hideMenu(mMain.getWidth(), new TransferActivityFragment());
			}
		});
        
        findViewById(R.id.menu_leagues).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leagues only check for a missing team, so while the game is closed the leagues
				// list still opens.
				if(mClient.getTeamStatus().isNoTeam())
					hideMenu(mMain.getWidth(), new PickTeamNewSeasonActivityFragment());
				else hideMenu(mMain.getWidth(), new LeaguesFragment());
			}
		});
        
        findViewById(R.id.menu_action_bar_btn_profile).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu(mMain.getWidth(), new AccountFragment());
			}
		});
        
        findViewById(R.id.menu_fixtures).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fixtures only check whether the game is closed, so they open even for a user
				// with no team.
				if(mClient.getTeamStatus().isGameClosed())
					hideMenu(mMain.getWidth(), new SeasonBreakFragment());
				else
					hideMenu(mMain.getWidth(), new FixturesActivityFragment());
			}
		});
        
        findViewById(R.id.menu_statistics).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu(mMain.getWidth(), new StatisticsFragment());
			}
		});
        
        findViewById(R.id.menu_my_balance).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu(mMain.getWidth(), new BalanceFragment());
			}
		});
        
        findViewById(R.id.menu_get_free_coins).setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				hideMenu(mMain.getWidth(), new BalanceGetFreeCoinsFragment());
        			}
        		});
        
        // The menu is filled before the first fragment is chosen, so its counters are already in
        // place when the user first opens it.
        populateMenu();
        
        if (mClient.getTeamStatus().isNoTeam()) {
          startFragment(new PickTeamNewSeasonActivityFragment());
        } else {
    
    			// A pending deep link is read from the client, but a league invite code saved from
    			// the install referrer takes its place when present.
    			Uri dlData =  mClient.getFBDeepLinkData();	
    			String install_referrer_data = PublicSettings.getSharedPreferenseString("install_referrer_league_invite", getApplicationContext());
    			if(install_referrer_data!=null){
    				try {
    						// The referrer code is URL-encoded into the query of a join-league
    						// URI, so spaces or symbols in the code reach the join screen intact;
    						// for example a code "a b" becomes code=a+b.
    						dlData = Uri.parse("fbYOUR_FACEBOOK_APP_ID://join-league?code=" + URLEncoder.encode(install_referrer_data, "UTF-8"));
    				} catch (UnsupportedEncodingException e1) {
    						e1.printStackTrace();
    				}
    			}
    			// Set only for deep links that open a fragment here; links that start another
    			// activity clear the deep link themselves and leave this false, so a default
    			// fragment still loads underneath them.
    			boolean dlProcessed = false;
    			// While the game is closed every deep link is ignored and the fallback below shows
    			// the season-break screen.
    			if(dlData != null && dlData.getHost() != null && !mClient.getTeamStatus().isGameClosed()){
    				// A switch on a String throws NullPointerException when the switch value is
    				// null, so a URI with no host is skipped above.
    				switch (dlData.getHost()) {
    					case "my-points":
    						// A points link from a user who has never played is not handled, so
    						// control falls through to the default fragment choice below.
    						if(mClient.getTeamStatus().hasPlayedOnce()){
    							startFragment(new LatestPointsActivityFragment());
    							dlProcessed = true;
    						}
    					break;
    					case "my-team":
    						startFragment(new PickTeamGameActivityFragment());
    						dlProcessed = true;
    					break;
    					case "transfers":
    						startFragment(new TransferActivityFragment());
    						dlProcessed = true;
    					break;	
    					case "fixtures":
    						startFragment(new FixturesActivityFragment());
    						dlProcessed = true;
    					break;
    					case "leagues":
    						startFragment(new LeaguesFragment());
    						dlProcessed = true;
    					break;
    					case "prize-list":
    						Intent intent = new Intent(this, PrizeLeaguesActivity.class);
    						startActivityForResult(intent, REQUEST_CODE_PRIZE_LEAGUE);
    						// Cleared at once because the flag stays false, and otherwise the same
    						// link would be handled again on the next creation.
    						mClient.setFBDeepLinkData(null);
    					break;
    					case "statistics":
    						startFragment(new StatisticsFragment());
    						dlProcessed = true;
    					break;
    					case "balance":
    						startFragment(new BalanceFragment());
    						dlProcessed = true;
    					break;
    					case "invite":
    						startFragment(new BalanceGetFreeCoinsFragment());
    						dlProcessed = true;
    					break;
    					case "join-league":
    						intent = new Intent(this, LeagueJoinCreateActivity.class);
    						intent.setData(dlData);
    						startActivity(intent);
    						mClient.setFBDeepLinkData(null);
    						// The stored referrer code is removed as well as the deep link, so the
    						// invite is offered only once.
    						PublicSettings.setSharedPreferenseString("install_referrer_league_invite", null, getApplicationContext());
    					break;
    				}
    			}
    			
    			
    			// A handled link is consumed so it is not applied again when the activity is
    			// recreated.
    			if(dlProcessed){
    				mClient.setFBDeepLinkData(null);
    			}else if(mClient.getTeamStatus().showPointsAfterSignin() && mClient.getTeamStatus().hasPlayedOnce()){
    				// Users flagged to see points after sign-in who have played at least once
    				// start on latest points, unless the game is closed; everyone else starts on
    				// pick team or the season break.
    				if (mClient.getTeamStatus().isGameClosed())
    				  startFragment(new SeasonBreakFragment());
    				else
    				  startFragment(new LatestPointsActivityFragment());
    			}else if (mClient.getTeamStatus().isGameClosed())
    			  startFragment(new SeasonBreakFragment());
    			else
    			  startFragment(new PickTeamGameActivityFragment());
        }
        
        // The latest-points menu row stays hidden until the team has played once, matching the
        // deep-link rule above.
        if(!mClient.getTeamStatus().hasPlayedOnce())
			findViewById(R.id.menu_latest_points).setVisibility(View.GONE);
		else
			findViewById(R.id.menu_latest_points).setVisibility(View.VISIBLE);
        
        // These widget tasks use the thread-pool executor so they run in parallel with each other
        // and with any task the AsyncTaskManager starts.
        WidgetsListTeamsTask task = new WidgetsListTeamsTask(GameActivity.this);
		    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    
		    // Two filter tasks are started that differ only in their boolean argument.
		    WidgetsGetPlayerFilterTask getPalyerFilterTask =  new WidgetsGetPlayerFilterTask(GameActivity.this, true);
		    getPalyerFilterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    
		    WidgetsGetPlayerFilterTask getPalyerFilterTaskFull =  new WidgetsGetPlayerFilterTask(GameActivity.this, false);
		    getPalyerFilterTaskFull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_PRIZE_LEAGUE:
					// When the prize-league screen reports success the menu closes onto the
					// leagues list; a cancelled or failed result changes nothing.
					if(resultCode == Activity.RESULT_OK)
						hideMenu(mMain.getWidth(), new LeaguesFragment());
			break;
			default:
		}
		
	}

	/**
	 * Held so a fragment can have its own popup removed before the menu slides over it; only one
	 * listener is kept and a later setter call replaces it.
	 */
	private OnPopuMustBeRemovedListener mOnPopuMustBeRemovedListener;
	public void setOnPopuMustBeRemovedListener(OnPopuMustBeRemovedListener onPopuMustBeRemovedListener) {
		this.mOnPopuMustBeRemovedListener = onPopuMustBeRemovedListener;
	}
	
	/**
	 * Implemented by whoever registers through setOnPopuMustBeRemovedListener; showMenu calls
	 * onPopupRemove each time the menu opens.
	 */
	public interface OnPopuMustBeRemovedListener{
		public void onPopupRemove();
	}
	
	/**
	 * Non-null only while a server popup exists; it is set in popupCheck and cleared in that
	 * dialog's dismiss listener.
	 */
	AlertDialog mPopupAlertDialog;
	@SuppressLint("NewApi")
	void showMenu(float witdh){
		// The registered popup is removed before the slide starts, so nothing stays layered over
		// the opening menu.
		if(mOnPopuMustBeRemovedListener!=null)
			mOnPopuMustBeRemovedListener.onPopupRemove();
		// The menu must be visible before it animates, otherwise the slide would run on a hidden
		// view.
		mMenu.setVisibility(View.VISIBLE);
		// Both panels move the same distance over the same 200 ms: the content goes from 0 to
		// width while the menu goes from -width to 0, so their edges stay together as the menu
		// pushes the content aside.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mMain, "translationX", 0,witdh);
		anim.setDuration(200);
		
		ObjectAnimator animMenu = ObjectAnimator.ofFloat(mMenu, "translationX", -witdh,0);
		animMenu.setDuration(200);
		
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(anim).with(animMenu);
		animSet.start();
		// Every menu opening may trigger a popup check; the two-minute throttle inside popupCheck
		// limits the network calls.
		popupCheck();
	}
	
	private void popupCheck(){
		
		
		long now =new Date().getTime();
		// The time stamp is static on the application, so the two-minute (120000 ms) window holds
		// across activities; for example a check 90000 ms after the last one is skipped, while one
		// at 130000 ms runs.
		if(now - CytaLixApplication.mPopupTime > 1000*60*2)
		{
			// The stamp is set before the task runs, so repeated menu openings during the request
			// cannot start a second check.
			CytaLixApplication.mPopupTime = now;
			
			PopupCheckTask task = new PopupCheckTask(this){
				@Override
				protected void onPostExecute(Exception e) {
					super.onPostExecute(e);
					// The dialog is built only when the check succeeded, the activity is still
					// alive and the server returned a popup; any other outcome shows nothing.
					if(e==null && !isFinishing()){
						if(getPopup() !=null ){
							View popup = getLayoutInflater().inflate(R.layout.popup, null);
							// The dialog is not cancelable, so only the OK or Cancel buttons can
							// close it.
							AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this)
				            .setView(popup)
				            .setCancelable(false);
							
				            
							TextView title = (TextView) popup.findViewById(R.id.title);
							TextView text = (TextView) popup.findViewById(R.id.text);
							
							final ImageView image = (ImageView) popup.findViewById(R.id.image);
							
							TextView btn_ok = (TextView) popup.findViewById(R.id.btn_ok);
							TextView btn_cancel = (TextView) popup.findViewById(R.id.btn_cancel);
							// The Cancel button is shown only for prompt popups; other popups can
							// be closed only with OK.
							if(getPopup().isPrompt())
								btn_cancel.setVisibility(View.VISIBLE);
							else
								btn_cancel.setVisibility(View.GONE);
							// The OK label is replaced only when a confirm title is provided,
							// otherwise the layout's own label stays.
							if(!TextUtils.isEmpty(getPopup().getConfirmTitle()))
								btn_ok.setText(getPopup().getConfirmTitle());
							
							// Text and title views are hidden when empty, so the dialog does not
							// keep blank space for missing parts.
							if(!TextUtils.isEmpty(getPopup().getText())){
								text.setText(getPopup().getText());
								text.setVisibility(View.VISIBLE);
							}else
								text.setVisibility(View.GONE);
							
							if(!TextUtils.isEmpty(getPopup().getTitle())){
								title.setText(getPopup().getTitle());
								title.setVisibility(View.VISIBLE);
							}else
								title.setVisibility(View.GONE);
							
							mPopupAlertDialog = builder.create();
							
							btn_cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mPopupAlertDialog.cancel();
								}
							});
							
							// Clearing the field on any dismissal, by OK, Cancel or onDestroy,
							// keeps onDestroy from dismissing a dialog that is already gone.
							mPopupAlertDialog.setOnDismissListener(new OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									mPopupAlertDialog = null;
									
								}
							});
							
							btn_ok.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog closes first, then a non-empty link is opened
									// with a standard VIEW intent; a failure to open it is only
									// logged.
									mPopupAlertDialog.dismiss();
									if(!TextUtils.isEmpty(getPopup().getLink())){
										try{
											Intent intent = new Intent(Intent.ACTION_VIEW, 
													Uri.parse(getPopup().getLink()));
											startActivity(intent);
											// A link that starts with the same scheme as the
											// join-league URI built in onCreate also closes this
											// activity, and on API 16 and above every activity
											// below it in the task as well.
											if(getPopup().getLink().startsWith("fbYOUR_FACEBOOK_APP_ID")){
												if (Build.VERSION.SDK_INT >= 16) {
														finishAffinity();
												} else {
												   finish();
												}
										}
										}catch(Exception ex){
											ex.printStackTrace();
										}
									}
								}
							});
							
							// With an image URL the dialog is held back until the image has
							// loaded, so it appears with its picture instead of resizing
							// afterwards.
							if(!TextUtils.isEmpty(getPopup().getImageUrl())){
									AsyncTask<Void, Void,Drawable> task = new AsyncTask<Void,Void, Drawable>(){
										
										@Override
										protected Drawable doInBackground(Void... params) {
											Drawable drawable;
											try {
												// Any download or decode failure gives a null
												// drawable, and the dialog is still shown, just
												// without an image.
												drawable =  IOUtilities.drawableFromUrl(GameActivity.this, getPopup().getImageUrl());
											} catch (Exception e1) {
												e1.printStackTrace();
												drawable = null;
											}
											return drawable;
										}
										
										@Override
										protected void onPostExecute(Drawable result) {
											super.onPostExecute(result);
											// Nothing is shown if the load task was cancelled.
											if(!isCancelled()){
												try{
													 image.setImageDrawable(result);
													 // The image view is made visible only when a
													 // drawable actually loaded.
													 if(result != null)
														 image.setVisibility(View.VISIBLE); 
												}catch(Exception e1){
													
												}
												 try{
													 mPopupAlertDialog.show();
													    // The throttle stamp is moved to the moment the
													    // popup appears, so the next two-minute window
													    // counts from display rather than from the request.
													    CytaLixApplication.mPopupTime = new Date().getTime();
												 }catch(Exception ex){
													 ex.printStackTrace();
												 }
												
											}
										}
									};
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}else {
								// Without an image URL the image view is removed and the dialog
								// shows at once.
								image.setVisibility(View.GONE);
								mPopupAlertDialog.show();
								CytaLixApplication.mPopupTime = new Date().getTime();
							}
						}
					}
				}
			};
			
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@SuppressLint("NewApi")
	void hideMenu(float witdh, final BaseFragment toStart){
		// This is the reverse of showMenu: the content slides from width back to 0 and the menu
		// from 0 back to -width over the same 200 ms.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mMain, "translationX",witdh, 0);
		anim.setDuration(200);
		
		ObjectAnimator animMenu = ObjectAnimator.ofFloat(mMenu, "translationX", 0,-witdh);
		animMenu.setDuration(200);
		
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(anim).with(animMenu);
		animSet.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
				// The fragment switch is deferred to a short background wait whose onPostExecute
				// runs on the UI thread, so the transaction starts after the animation-end
				// callback has returned, at least 10 ms later.
				AsyncTask<String, String, String> task = new AsyncTask<String, String, String>(){
	
					@Override
					protected String doInBackground(String... params) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(String result) {
						// A null target, as passed by onBackPressed, only closes the menu.
						if(toStart != null)
							startFragment(toStart);
						super.onPostExecute(result);
					}
				};
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
			
		
		});
		
		animSet.start();
	}
	
	
	
	
	/**
	 * Shows a fragment in the content frame and sets the action-bar buttons to match it; the help,
	 * balance and share buttons are each shown for their own fragments only.
	 */
	public void startFragment(BaseFragment fragment){
		// The listener is attached before the transaction, so the fragment has it from its first
		// callbacks.
		fragment.setOnFragmentSelectedListener(this);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		
		Fragment fr = fragmentManager.findFragmentById(R.id.content_frame);
		// Fragment equality is identity, so only the very instance already in the frame is
		// skipped; a new instance of the same class always replaces it.
		if(!fragment.equals(fr)){
			fragmentManager.beginTransaction()
							.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
							.replace(R.id.content_frame, fragment)
							.commit();
		
			// The background task only posts executePendingTransactions back to the UI thread, so
			// the replace is applied soon after this method returns; any exception from it is
			// swallowed.
			TaskBase<Object, Object> task = new TaskBase<Object, Object>(getResources()){
				@Override
				protected Object doInBackground(Object... params) {
						
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
									fragmentManager.executePendingTransactions();
								}catch(Exception e){
									
								}
							}
						});
					return null;
				}
			};
			
			// A separate manager is used for this task; its completion still reaches
			// onTaskComplete, where a null result from neither team task type does nothing.
			final AsyncTaskManager manager =  new AsyncTaskManager(this, this);
			manager.setupTask(task);
			// The help button appears for pick-team and transfers, the two fragments that showHelp
			// maps to help pages.
			if(fragment instanceof PickTeamGameActivityFragment |fragment instanceof TransferActivityFragment)
				findViewById(R.id.action_bar_btn_help).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.action_bar_btn_help).setVisibility(View.GONE);
			
			if(fragment instanceof BalanceFragment)
				findViewById(R.id.action_bar_balance).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.action_bar_balance).setVisibility(View.GONE);
			
			if(fragment instanceof LatestPointsActivityFragment)
				findViewById(R.id.action_bar_btn_share).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.action_bar_btn_share).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Refreshes only the menu counters and the action-bar balance, the same values as the first
	 * part of populateMenu, without touching key facts or leagues.
	 */
	public void updateBalance(){
		TextView menu_my_balance_details = (TextView) findViewById(R.id.menu_my_balance_details);
		
		TextView action_bar_balance_text = (TextView) findViewById(R.id.action_bar_balance_text);
		
		menu_my_balance_details.setText(EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance()));
		action_bar_balance_text.setText(EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance()));
		
		TextView menu_latest_points_details = (TextView) findViewById(R.id.menu_latest_points_details);
		menu_latest_points_details.setText(CytaLixClient.format(getResources().getString(R.string.menu_latest_points_val), mClient.getTeamStatus().getLatestPoints()));
		TextView menu_pick_team_details = (TextView) findViewById(R.id.menu_pick_team_details);
		TextView menu_transfers_details = (TextView) findViewById(R.id.menu_transfers_details);
		menu_pick_team_details.setText(CytaLixClient.format(getResources().getString(R.string.menu_gw_val), mClient.getTeamStatus().getNextGameWeek()));
		  // A free-transfer count of exactly 15 shows the menu_ft_val_infin string instead of a
		  // number; any other count is formatted into menu_ft_val.
		  if (mClient.getTeamStatus().getFreeTransfers() == 15){
		    menu_transfers_details.setText(R.string.menu_ft_val_infin);
      }else{
		    menu_transfers_details.setText(CytaLixClient.format(getResources().getString(R.string.menu_ft_val), mClient.getTeamStatus().getFreeTransfers()));
      }

	}
	
	/**
	 * Rebuilds the whole menu from the client's current team status: counters, key team facts,
	 * edge flags and the three league lists.
	 */
	private void populateMenu(){
		TextView menu_latest_points_details = (TextView) findViewById(R.id.menu_latest_points_details);
		TextView menu_pick_team_details = (TextView) findViewById(R.id.menu_pick_team_details);
		TextView menu_transfers_details = (TextView) findViewById(R.id.menu_transfers_details);
		TextView menu_my_balance_details = (TextView) findViewById(R.id.menu_my_balance_details);
		TextView action_bar_balance_text = (TextView) findViewById(R.id.action_bar_balance_text);

		menu_latest_points_details.setText(CytaLixClient.format(getResources().getString(R.string.menu_latest_points_val), mClient.getTeamStatus().getLatestPoints()));
		menu_pick_team_details.setText(CytaLixClient.format(getResources().getString(R.string.menu_gw_val), mClient.getTeamStatus().getNextGameWeek()));
		  if (mClient.getTeamStatus().getFreeTransfers() == 15){
		    menu_transfers_details.setText(R.string.menu_ft_val_infin);
      }else{
		    menu_transfers_details.setText(CytaLixClient.format(getResources().getString(R.string.menu_ft_val), mClient.getTeamStatus().getFreeTransfers()));
      }
		menu_my_balance_details.setText(EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance()));
		action_bar_balance_text.setText(EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance()));




		/* team key facts */
		TextView menu_team_name = (TextView) findViewById(R.id.menu_team_name);
		TextView menu_team_overall_points = (TextView) findViewById(R.id.menu_team_overall_points);
		TextView menu_team_value = (TextView) findViewById(R.id.menu_team_value);
		TextView menu_team_bank = (TextView) findViewById(R.id.menu_team_bank);
		TextView menu_team_tp_captain_chip = (TextView) findViewById(R.id.menu_team_tp_captain_chip);
		TextView menu_team_bank_increase= (TextView) findViewById(R.id.menu_team_bank_increase);
		TextView menu_team_limit_increase = (TextView) findViewById(R.id.menu_team_limit_increase);

        // The team name comes from shared preferences, not from the team status used for every
        // other value here.
        menu_team_name.setText(PublicSettings.getSharedPreferenseString("team_name", this.getBaseContext()));
        menu_team_overall_points.setText(EPLFormat.formatDecimal(mClient.getTeamStatus().getOverallPoints()));
        menu_team_value.setText(EPLFormat.formatPrice(mClient.getTeamStatus().getTeamValue()));
        menu_team_bank.setText(EPLFormat.formatPrice(mClient.getTeamStatus().getTeamBudget()));

        // Each of the three edge rows reads activated or not activated from its own status flag.
        menu_team_tp_captain_chip.setText(mClient.getTeamStatus().isTripleCaptainEdgeUsed() 	? R.string.activated : R.string.not_activated);
        menu_team_bank_increase.setText( mClient.getTeamStatus().isBudgetEdgeUsed() 			? R.string.activated : R.string.not_activated);
        menu_team_limit_increase.setText( mClient.getTeamStatus().isTeamLimitEdgeUsed()  		? R.string.activated : R.string.not_activated);

		/* sort leagues out */
		ViewGroup menu_prize_leagues = (ViewGroup) findViewById(R.id.menu_prize_leagues);
		ViewGroup menu_private_leagues = (ViewGroup) findViewById(R.id.menu_private_leagues);
		ViewGroup menu_global_leagues = (ViewGroup) findViewById(R.id.menu_global_leagues);

		View menu_global_leagues_block = findViewById(R.id.menu_global_leagues_block);
		View menu_prize_leagues_block = findViewById(R.id.menu_prize_leagues_block);
		View menu_join_prize_leagues_block = findViewById(R.id.menu_join_prize_leagues_block);
		View menu_private_leagues_block = findViewById(R.id.menu_private_leagues_block);
		
		// All three lists are emptied first, so calling this repeatedly from onStart, onTeamUpdate
		// and onTaskComplete never duplicates league rows.
		menu_prize_leagues.removeAllViews();
		menu_private_leagues.removeAllViews();
		menu_global_leagues.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();

		if (mClient.getTeamStatus().getPrivateLeagues().size() > 0) {
			menu_private_leagues_block.setVisibility(View.VISIBLE);
		}else{
			menu_private_leagues_block.setVisibility(View.GONE);
		}
		
		// The prize area shows one of two blocks: with no team or no prize leagues the join block
		// is shown, and only its click target differs.
		if(mClient.getTeamStatus().isNoTeam()){
			menu_prize_leagues_block.setVisibility(View.GONE);
			menu_join_prize_leagues_block.setVisibility(View.VISIBLE);
			// A user with no team is sent to new-season team picking before joining any prize
			// league.
			menu_join_prize_leagues_block.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideMenu(mMain.getWidth(), new PickTeamNewSeasonActivityFragment());
				}
			});
		}else if (mClient.getTeamStatus().getPrizeLeagues().size() > 0) {
			menu_prize_leagues_block.setVisibility(View.VISIBLE);
			menu_join_prize_leagues_block.setVisibility(View.GONE);
		} else {
			menu_prize_leagues_block.setVisibility(View.GONE);
			menu_join_prize_leagues_block.setVisibility(View.VISIBLE);
			menu_join_prize_leagues_block.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Started for a result so that a successful join returns to the leagues list
					// through onActivityResult.
					Intent intent = new Intent(GameActivity.this, PrizeLeaguesActivity.class);
					startActivityForResult(intent, REQUEST_CODE_PRIZE_LEAGUE);
				}
			});
		}

		if (mClient.getTeamStatus().getGlobalLeagues().size() > 0) {
			menu_global_leagues_block.setVisibility(View.VISIBLE);
		}else{
			menu_global_leagues_block.setVisibility(View.GONE);
		}

		// Marks the first row so dividers are placed only between rows; for example three leagues
		// get two dividers and one league gets none.
		boolean first = true;

		for (final League league : mClient.getTeamStatus().getPrizeLeagues()) {
			if (first) {
				first = false;
			} else {
				View div = new View(this);
				// The divider is white at alpha 79 of 255, about 31% opaque.
				div.setBackgroundColor(Color.argb(79, 255, 255, 255));
				// The divider height is 1 dp converted to pixels and rounded, for example 2 px at
				// a density of 2.0.
				div.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, Math.round(
								TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 1,
										getResources().getDisplayMetrics()))));

				menu_prize_leagues.addView(div);
			}

			// Prize leagues use their own row layout; private and global leagues share
			// getLeagueView.
			View view = getPrizeLeagueView(inflater, league);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameActivity.this,LeagueTableActivity.class);
					intent.putExtra("league_id", league.getId());
					intent.putExtra("league_type", 1); //prize league
					intent.putExtra("league_name", league.getName());
					startActivity(intent);
				}
			});
			menu_prize_leagues.addView(view);
		}

		first = true;
		// Same divider-and-row pattern as the prize list, but the rows open the league table with
		// type 0.
		for (final League league : mClient.getTeamStatus().getPrivateLeagues()) {
			if (first) {
				first = false;
			} else {
				View div = new View(this);
				div.setBackgroundColor(Color.argb(79, 255, 255, 255));
				div.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, Math.round(
								TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 1,
										getResources().getDisplayMetrics()))));

				menu_private_leagues.addView(div);
			}

			View view = getLeagueView(inflater, league);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameActivity.this,LeagueTableActivity.class);
					intent.putExtra("league_id", league.getId());
					intent.putExtra("league_type", 0); //private league
					intent.putExtra("league_name", league.getName());
					startActivity(intent);
				}
			});
			menu_private_leagues.addView(view);
		}

		first = true;
		// Same pattern again for global leagues, opening the table with type 2.
		for (final League league : mClient.getTeamStatus().getGlobalLeagues()) {
			if (first) { first = false; } else {
				View div = new View(this);
				div.setBackgroundColor(Color.argb(79, 255, 255, 255));
				div.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 1,
                                getResources().getDisplayMetrics()))));

				menu_global_leagues.addView(div);
			}

			View view = getLeagueView(inflater, league);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameActivity.this,LeagueTableActivity.class);
					intent.putExtra("league_id", league.getId());
					intent.putExtra("league_type", 2); //global league
					intent.putExtra("league_name", league.getName());
					startActivity(intent);
				}
			});

			menu_global_leagues.addView(view);
		}

	}
	
	/**
	 * Inflates one league row with rank, name and score, for example a score of 42 shown as
	 * "42pts", plus an icon chosen from the movement string.
	 */
	private View getLeagueView(LayoutInflater inflater, League league){
		View view = inflater.inflate(R.layout.menu_league_item, null);
		((TextView)view.findViewById(R.id.league_rank)).setText(EPLFormat.formatDecimal(league.getRank()));
	    ((TextView)view.findViewById(R.id.league_name)).setText(league.getName());
	    ((TextView)view.findViewById(R.id.league_pts)).setText(CytaLixClient.format("%dpts", league.getScore()));
	
	    // Only the exact strings "up" and "down" select arrow icons; any other value gets the
	    // neutral icon.
	    if(league.getMovement().equals("up"))
	    	((ImageView)view.findViewById(R.id.league_rank_icon)).setImageResource(R.drawable.rank_up);
	    else if (league.getMovement().equals("down"))
	    	((ImageView)view.findViewById(R.id.league_rank_icon)).setImageResource(R.drawable.rank_down);
	    else
	    	((ImageView)view.findViewById(R.id.league_rank_icon)).setImageResource(R.drawable.rank_nutrual);
	    
	    return view;
	}
	
/**
 * Builds the same fields and movement icon as getLeagueView but inflates the prize-league row
 * layout.
 */
private View getPrizeLeagueView(LayoutInflater inflater, League league){
		View view = inflater.inflate(R.layout.menu_prize_league_item, null);
		((TextView)view.findViewById(R.id.league_rank)).setText(EPLFormat.formatDecimal(league.getRank()));
	    ((TextView)view.findViewById(R.id.league_name)).setText(league.getName());
	    ((TextView)view.findViewById(R.id.league_pts)).setText(CytaLixClient.format("%dpts", league.getScore()));
	
	    if(league.getMovement().equals("up"))
	    	((ImageView)view.findViewById(R.id.league_rank_icon)).setImageResource(R.drawable.rank_up);
	    else if (league.getMovement().equals("down"))
	    	((ImageView)view.findViewById(R.id.league_rank_icon)).setImageResource(R.drawable.rank_down);
	    else
	    	((ImageView)view.findViewById(R.id.league_rank_icon)).setImageResource(R.drawable.rank_nutrual);
	    
	    return view;
	}
	
	@Override
	public void onFragmentSelected(BaseFragment fragment) {
		
	}
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A null task is ignored; a cancelled one only shows a toast.
		if(task != null){
			// Cleared on any outcome, so a failed load lets the next user interaction try again.
			if(task instanceof TeamPickTeamTask)
				loadingTeam = false;
			if(task.isCancelled())
				Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
			else{
				Object result = null;
				try {
					// Tasks here return null on success and an Exception on failure; if get itself
					// throws, the result stays null and is treated as success.
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(result == null){
					
					// A successful team load stores the team when one came back and always chains
					// the status load, so the menu is refreshed only after both steps succeed.
					if(task instanceof TeamPickTeamTask){
						TeamPickTeamTask ttask = (TeamPickTeamTask)task;
						if(ttask.getTeam()!=null){
							mClient.setGameTeam(ttask.getTeam());
						}
						mAsyncTaskManager.setupTask(new TeamGetTeamStatusTask(this));
					}else if(task instanceof TeamGetTeamStatusTask){
						TeamGetTeamStatusTask ttask = (TeamGetTeamStatusTask)task;
						if(ttask.getTeamStatus()!=null){
							mClient.setTeamStatus(ttask.getTeamStatus());
						}
						// The menu is redrawn even if no status came back, using whatever status
						// the client already holds.
						populateMenu();
					}
				}else{
					// A non-null result is cast to Exception and its message is shown through the
					// client's translation in a dialog with a single OK button.
					final Exception ex = (Exception)result;
					new AlertDialog.Builder(GameActivity.this)
	            .setMessage(mClient.translate(ex.getMessage()))
	            .setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        }).create().show();
				}
			}
		}

	}
	
	@Override
	public void onBackPressed() {
		
		// More than 10 px of content offset counts as the menu being open, so Back closes the menu
		// without opening a fragment; with the menu closed Back behaves normally.
		if(mMain.getTranslationX() > 10)
			hideMenu(mMain.getWidth(),null);
		else
			super.onBackPressed();
	}

	@Override
	public void onFragmentRequest(BaseFragment fragment) {
		onFragmentSelected(fragment);
	}
	
	/**
	 * Guards against starting a second team load while one is in flight; onTaskComplete clears it
	 * when a TeamPickTeamTask completes.
	 */
	boolean loadingTeam = false;
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		
		// Any touch or key press while the client has no game team starts one load, so the team is
		// fetched lazily on first interaction.
		if(mClient.getGameTeam() == null && !loadingTeam)
		{
			loadingTeam = true;
			mAsyncTaskManager.setupTask(new TeamPickTeamTask(this, null, null));
		}
			
	}
}
