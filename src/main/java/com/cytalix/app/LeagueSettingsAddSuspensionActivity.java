/*
 * Lets the user pick a league member to suspend. onCreate wires up the list, search box and voice
 * button, reads the league extras and starts a LeagueMembersTask. That task's result fills
 * mMembers, and applyFilter copies the members whose name matches the search text into
 * mFilteredMembers, the list backing the adapter. Tapping a member asks for confirmation and
 * starts a LeagueSuspendTask; when it completes, that member is removed and the list is filtered
 * again. Typed text and speech recognition both feed the search box, so both paths end in
 * applyFilter.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.cytalix.app.async.LeagueMembersTask;
import com.cytalix.app.async.LeagueSuspendTask;
import com.cytalix.app.async.LeagueTableTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.adapters.LeagueMembersAdapter;
import com.cytalix.app.components.api.leagues.Member;

import java.util.ArrayList;
import java.util.List;

public class LeagueSettingsAddSuspensionActivity extends BaseActivity implements OnTaskCompleteListener {
	
	AsyncTaskManager mAsyncTaskManager;
	
	private View mHasSuspensions;
	private View mNoSuspensions;
	private ListView mList;
	private LeagueMembersAdapter mAdapter;
	/**
	 * Full member list from the last LeagueMembersTask, and the source that applyFilter reads
	 * from.
	 */
	private List<Member> mMembers = new ArrayList<Member>();
	/**
	 * The same list instance is given to the adapter; it is only cleared and refilled in place,
	 * never reassigned.
	 */
	private List<Member> mFilteredMembers = new ArrayList<Member>();
	private int mLeagueId;
	private String mLeagueName;
	private int mLeagueType;
	private EditText mSearch;
	private SpeechRecognizer mSpeechRecognizer;
	private ImageButton mVoiceButton;
	public static final String EXTRA_LEAGUE_ID = "league_id";
	public static final String EXTRA_LEAGUE_NAME = "league_name";
	public static final String EXTRA_LEAGUE_TYPE = "league_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mAsyncTaskManager = new AsyncTaskManager(this, this);

		setContentView(R.layout.league_settings_add_suspension);
		
		mSearch = (EditText) findViewById(R.id.search);
		mVoiceButton = (ImageButton) findViewById(R.id.voice_button);
		
		mList = (ListView) findViewById(R.id.list);
		
		mHasSuspensions = findViewById(R.id.has_suspensions);
		mNoSuspensions = findViewById(R.id.no_suspensions);
		
		mAdapter = new LeagueMembersAdapter(this, R.layout.league_member_item, mFilteredMembers);
		mList.setAdapter(mAdapter);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item comes from the adapter, so it is an entry of the filtered list;
				// it is final so the dialog callback can use its id.
				final Member member = (Member) parent.getItemAtPosition(position);
				
				new AlertDialog.Builder(LeagueSettingsAddSuspensionActivity.this).setMessage(CytaLixClient.format(getResources().getString(R.string.las_alert_text), member.getName()))
						.setTitle(R.string.las_alert_title)
						.setPositiveButton(
								mClient.translate(getResources().getString(R.string.suspend)),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
										// The suspend request carries the league id and the
										// member's id; onTaskComplete later matches the member
										// again through the task's getTeamId.
										mAsyncTaskManager.setupTask(new 
												LeagueSuspendTask(LeagueSettingsAddSuspensionActivity.this, mLeagueId, member.getId()));
									}
								}).setNegativeButton(
								mClient.translate(getResources().getString(R.string.cancel)),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});
		
		// Every text change, including the setText done by the speech callback, runs the filter
		// again.
		mSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				applyFilter();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		// Only onReadyForSpeech, onResults and onError act: the voice button is tinted while
		// listening and reset to transparent on a result or an error.
		mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
			@Override
			public void onRmsChanged(float rmsdB) {
			}
			@Override
			public void onResults(Bundle results) {
				mVoiceButton.setBackgroundResource(R.color.transparent);
				
		        String str = new String();

		        // With an empty result list, str stays empty, so setText clears the search box and
		        // the full member list shows again.
		        ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		        // only the first recognition result is used
		        int i = 0;
		        if (i < data.size())
		        {
		            Log.d("Speech", "result " + data.get(i));
		            str += data.get(i);
		        }
		        
				// Setting the text fires the TextWatcher, so the list is filtered by the spoken
				// words; the cursor is then moved to the end.
				mSearch.setText(str);
				mSearch.setSelection(mSearch.getText().length());

			}
			@Override
			public void onReadyForSpeech(Bundle params) {
				mVoiceButton.setBackgroundResource(R.color.dusty_blue);
			}
			@Override
			public void onPartialResults(Bundle partialResults) {
			}
			@Override
			public void onEvent(int eventType, Bundle params) {
			}
			@Override
			public void onError(int error) {
				mVoiceButton.setBackgroundResource(R.color.transparent);
			}
			@Override
			public void onEndOfSpeech() {
			}
			@Override
			public void onBufferReceived(byte[] buffer) {
			}
			@Override
			public void onBeginningOfSpeech() {
			}
		});
		
		mVoiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				 // Give the recognizer a hint about what the user is going to say
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		         // Specify the calling package to identify the application
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "voice.recognition.test");

		         // Specify how many results you want to receive. The results will be sorted
		         // where the first result is the one with higher confidence.
		         intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
				// Recognition runs through the SpeechRecognizer created above, so results arrive
				// in its listener rather than as an activity result.
				mSpeechRecognizer.startListening(intent);
			}
		});
		
		// The extras must be present, as in the other settings screens; the members load starts
		// only after mLeagueId is set, because the task is built with it.
		mLeagueId = getIntent().getExtras().getInt(EXTRA_LEAGUE_ID);
		mLeagueName = getIntent().getExtras().getString(EXTRA_LEAGUE_NAME);
		mLeagueType = getIntent().getExtras().getInt(EXTRA_LEAGUE_TYPE);

		mAsyncTaskManager.setupTask(new LeagueMembersTask(this, mLeagueId));

	}

	/**
	 * Rebuilds the visible list. The search text is upper-cased and trimmed, and a member is kept
	 * when its upper-cased name contains that text; for example, the input " ab " becomes "AB" and
	 * keeps a member named "Rabbit". An empty or blank filter copies every member.
	 */
	private void applyFilter() {
		mFilteredMembers.clear();
		
		String filter = mSearch.getText().toString().toUpperCase().trim();
		
		if (TextUtils.isEmpty(filter)) {
			mFilteredMembers.addAll(mMembers);
		} else {
			for (Member member: mMembers) {
				if (member.getName().toUpperCase().contains(filter)) {
					mFilteredMembers.add(member);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Releases the recognizer created once in onCreate before the activity goes away.
		mSpeechRecognizer.destroy();
		super.onDestroy();
	}

	protected void getList(int page) {
		LeagueTableTask task = new LeagueTableTask(this, mLeagueId, page);
		mAsyncTaskManager.setupTask(task);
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
				
				if (result == null) {
					// A non-null member list replaces mMembers. With no members, the empty panel
					// is shown and the filter is not run; otherwise the list panel is shown and
					// the filter runs again.
					if (task instanceof LeagueMembersTask) {
						LeagueMembersTask thisTask = (LeagueMembersTask) task;
						if (thisTask.getMembers() != null) {
							
							mMembers.clear();
							mMembers.addAll(thisTask.getMembers());
							
							if (mMembers.size() == 0) {
								mNoSuspensions.setVisibility(View.VISIBLE);
								mHasSuspensions.setVisibility(View.GONE);
							} else {
								mNoSuspensions.setVisibility(View.GONE);
								mHasSuspensions.setVisibility(View.VISIBLE);
								applyFilter();
							}
						}
					} else if (task instanceof LeagueSuspendTask) {
						LeagueSuspendTask thisTask = (LeagueSuspendTask)task;
						
						// Removes the first member whose id equals the task's team id. The break
						// is needed because removing from a list inside its own for-each loop
						// would throw ConcurrentModificationException on the next step.
						for (Member member: mMembers) {
							if (member.getId() == thisTask.getTeamId()) {
								mMembers.remove(member);
								break;
							}
						}
						// Running the filter again pushes the removal into the visible list
						// without a new members request.
						applyFilter();
						
					}
				} else {
					// Non-null results are treated as Exceptions, and their translated message is
					// shown in a dialog.
					Exception ex = (Exception) result;
					new AlertDialog.Builder(this).setMessage(mClient.translate(ex.getMessage()))
							.setNeutralButton(mClient.translate(getResources().getString(R.string.ok)),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		}
	}

}
