/*
 * Shows one matchweek of the user's team: player tiles grouped by position, score summary lines,
 * and that week's fixtures with expandable match details. Points come from a PointsTask handed to
 * an AsyncTaskManager, whose completion reaches onTaskComplete; that stores the result in the
 * shared client, redraws the team and, when no week was requested, fetches fixtures for the
 * returned week. Next/previous buttons, horizontal swipes and pull-to-refresh all reload through
 * getTeam or a separate PointsTask. Views must be bound in onCreateView before any populate method
 * runs. Sharing runs a SharePointsTask, opens a chooser for a result, and starts a reward task
 * when the chooser returns OK.
 */
package com.cytalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.PointsTask;
import com.cytalix.app.async.SharePointsTask;
import com.cytalix.app.async.ShareRewardTask;
import com.cytalix.app.async.WidgetsGetFixturesTask;
import com.cytalix.app.async.WidgetsMatchDetailsTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.points.TeamPoints;
import com.cytalix.app.components.api.widgets.Fixtures;
import com.cytalix.app.components.api.widgets.MatchDetails;
import com.cytalix.app.components.api.widgets.fixtures.Game;
import com.cytalix.app.components.api.widgets.fixtures.GameWeek;
import com.cytalix.app.components.api.widgets.matchdetails.DetailItem;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.io.IOUtilities;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the task manager's completion listener for PointsTask results and as the swipe layout's
 * refresh listener; the current TeamPoints lives in mClient, which this class reads but does not
 * declare.
 */
public class LatestPointsActivityFragment extends BaseFragment implements OnTaskCompleteListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the share chooser; onActivityResult matches it to decide whether to start
     * the reward task.
     */
    private static final int REQUEST_CODE_SHARE = 0x005A;

	/**
	 * Cleared and fully rebuilt by populateFixtures on every redraw.
	 */
	private ViewGroup mFixturesLayout;

	private TextView mDeadLine;
	private TextView mPoints;

	private TextView mAverage;
	private TextView mBest;
	private TextView mRank;
	
	/**
	 * Position rows filled by populatePlayers; each is emptied before tiles are added, so redraws
	 * never stack old players.
	 */
	private ViewGroup mGoalkeepers;
	private ViewGroup mDefenders;
	private ViewGroup mMidfielders;
	private ViewGroup mForwards;
	private ViewGroup mBench;
	
	/**
	 * Visibility is set by populateTeam from the available week range; the swipe handler also
	 * clicks these programmatically.
	 */
	private View mButtonNext;
	private View mButtonPrevious;

    private SwipeRefreshLayout mRefreshLayout;


	
	/**
	 * Fixtures of the most recently fetched week, assigned only in fixtures-task callbacks; while
	 * null, populateFixtures draws nothing.
	 */
	private Fixtures mFixtures;

	  @Override
	    protected String getTitle() {
	        return getResources().getString(R.string.latest_points_title);
	    }

	/**
	 * Notified by updateTeam in registration order.
	 */
	private List<OnDataLoadedListener> mOnDataLoadedListeners = new ArrayList<OnDataLoadedListener>();

	public interface OnDataLoadedListener {
		public void onTeamLoaded();
		public void onFixturesLoaded();
	}
	
	/**
	 * Appends without a duplicate check, so a listener registered twice is called twice.
	 */
	public void addOnOnDataLoadedListener(OnDataLoadedListener ctx) {
		mOnDataLoadedListeners.add(ctx);
	}

    /**
     * Created in onCreateView; getTeam calls setupTask on it, so getTeam must not run before the
     * view exists.
     */
    AsyncTaskManager mAsyncTaskManager;

    /**
     * Returns a fixed list of five package names.
     */
    private List<String> getShareApplication() {
        List<String> mList = new ArrayList();

        mList.add("com.facebook.katana");
        mList.add("com.facebook.lite");
        mList.add("com.twitter.android");
        mList.add("com.google.android.apps.plus");
        mList.add("com.vkontakte.android");
        return mList;
    }

    /**
     * Queries every activity that accepts a text/plain ACTION_SEND and builds one explicit intent
     * per activity carrying body as EXTRA_TEXT. The first intent becomes the chooser's target and
     * the rest go in EXTRA_INITIAL_INTENTS. Returns true once the chooser starts; false when
     * nothing matches or any exception is thrown, which makes the caller fall back to its dialog.
     */
    private boolean share(final List<String> mList, String body) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);

            // The guard matters because remove(0) on an empty list would throw.
            if (!resInfo.isEmpty()) {
                for (ResolveInfo aResInfo : resInfo) {
                        Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShare.setType("text/plain");
                        targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, body);
                        // Package plus class name pins each intent to exactly the activity found
                        // by the query.
                        targetedShare.setPackage(aResInfo.activityInfo.packageName.toLowerCase());
                        targetedShare.setClassName(aResInfo.activityInfo.packageName.toLowerCase(), aResInfo.activityInfo.name);
                        targetedShareIntents.add(targetedShare);
                }
                // Removing the first intent keeps it from being listed twice, once as the target
                // and once as an extra.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                // Started for a result so onActivityResult can tell whether the user completed the
                // share.
                startActivityForResult(chooserIntent, REQUEST_CODE_SHARE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("activity result", "" + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                if (resultCode == Activity.RESULT_OK) {
                    new ShareRewardTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.latest_points_field_layout_fragment, null);
        mAsyncTaskManager = new AsyncTaskManager(this.getContext(), this);
        ((BaseActivity)getActivity()).setOnActionBarActionShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is shared until a matchweek's points have loaded.
                if (mClient.getTeamPoints() == null) {
                    return;
                }
                new SharePointsTask(getContext(), mClient.getTeamPoints().getGameWeek()) {
                    @Override
                    protected void onPostExecute(Exception result) {
                        super.onPostExecute(result);
                        if (result == null && LatestPointsActivityFragment.this.isAdded()) {
                            String body = CytaLixClient.format("In Matchweek %d I've earned %d PTS", mClient.getTeamPoints().getGameWeek(), mClient.getTeamPoints().getPoints().getScore())
                                    + "\n" + getUrl();
                            if (!share(getShareApplication(), body)) {
                                ((BaseActivity) LatestPointsActivityFragment.this.getActivity()).showFBShareDialog(mClient.getTeamPoints().getGameWeek(), mClient.getTeamPoints().getPoints().getScore(), getUrl());
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
		mDeadLine = (TextView)root.findViewById(R.id.deadline);
		mGoalkeepers = (ViewGroup)root.findViewById(R.id.goalkeepers);
		mDefenders = (ViewGroup)root.findViewById(R.id.defenders);
		mMidfielders = (ViewGroup)root.findViewById(R.id.midfielders);
		mForwards = (ViewGroup)root.findViewById(R.id.forwards);
		mBench = (ViewGroup)root.findViewById(R.id.bench);
		
		mPoints = (TextView)root.findViewById(R.id.points);
		mAverage = (TextView)root.findViewById(R.id.average);
		mBest = (TextView)root.findViewById(R.id.best);
		mRank = (TextView)root.findViewById(R.id.rank);
		mButtonNext = root.findViewById(R.id.btn_next);
		mButtonPrevious = root.findViewById(R.id.btn_previous);

		mFixturesLayout = (ViewGroup)root.findViewById(R.id.fixtures);

        mRefreshLayout  = (SwipeRefreshLayout)root.findViewById(R.id.refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.dark_sky_blue, R.color.green, R.color.macaroni_and_cheese, R.color.faded_red);
		// With points loaded, moves to week+1 only below the available maximum; e.g. week 5 with
		// max 5 does nothing. With no points yet it retries the default load via getTeam(null).
		mButtonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.getTeamPoints() != null) {
					if (mClient.getTeamPoints().getGameWeek() < mClient.getTeamPoints().getAvailable().getMax()) {
						getTeam(mClient.getTeamPoints().getGameWeek() + 1);
					}
				} else {
					getTeam(null);
				}
			}
		});
		// Mirror of the next button: steps to week-1 only above the available minimum, else
		// retries the default load when nothing is loaded.
		mButtonPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.getTeamPoints() != null) {
					if (mClient.getTeamPoints().getGameWeek() > mClient.getTeamPoints().getAvailable().getMin()) {
						getTeam(mClient.getTeamPoints().getGameWeek() - 1);
					}
				} else {
					getTeam(null);
				}
			}
		});
		
		ScrollView scroll = (ScrollView)root.findViewById(R.id.scroll);
		
		// Only logs generic motion events; returning false leaves them to the scroll view.
		scroll.setOnGenericMotionListener(new View.OnGenericMotionListener() {
			@Override
			public boolean onGenericMotion(View v,  MotionEvent event) {
				Log.d("Gen Motion", event.getAction() + "   " +event.getX());
				return false;
			}
		});
		
		// A horizontal swipe over the field switches to the previous or next matchweek
		scroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares raw pixel x positions from press to release; e.g. down at 500 and up at
				// 250 gives 250 > 200, so the next week loads. Returning false lets the scroll
				// view keep handling the same touches.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() - mX > 200) {
						mButtonPrevious.performClick();
					} else if (mX - event.getX() > 200) {
						mButtonNext.performClick();
					}
				}
				return false;
			}
		});
		return root; 
	}

	/**
	 * X position of the last ACTION_DOWN, read by the swipe check on ACTION_UP.
	 */
	float mX;
	
	  @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        getTeam(null);
	        populateTeam();
	        populateFixtures();
	    }
	  
	  /**
	   * Synchronized on the fragment and skipped while fixtures are missing or the fragment is
	   * detached. It rebuilds the container as a week header, then one date header per day and its
	   * games, with 1dp dividers between games but not before the first game of a day. Only games
	   * with a non-empty home score become clickable for details.
	   */
	  private void populateFixtures() {
		  synchronized (this) {
			  if (mFixtures != null && getActivity() != null) {
				mFixturesLayout.removeAllViews();
				LayoutInflater inflater = getActivity().getLayoutInflater();
	            View main_header = inflater.inflate(R.layout.game_week_header, null);
	            TextView mh = (TextView)main_header.findViewById(R.id.text);
	            mh.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_matchweek), mFixtures.getGameWeek()));
	            mFixturesLayout.addView(main_header);
				for (final GameWeek game_week : mFixtures.getGames()) {
					View game_week_header = inflater.inflate(R.layout.fixture_header, null);
                    TextView t = (TextView)game_week_header.findViewById(R.id.text);
                    String date = game_week.getDate();
                    // Keeps the trimmed text after the first slash; e.g. "Sat / 12 Aug" becomes
                    // "12 Aug", and "a/b/c" becomes "b".
                    if (date.contains("/")) {
                        date = date.split("/")[1].trim();
                    }
					t.setText(date);
					mFixturesLayout.addView(game_week_header);
					boolean first = true;
					for (final Game game : game_week.getGames()) {
						if (first) {
							first = false;
						} else {
							LinearLayout div = new LinearLayout(getContext());
							// One dp converted to pixels and rounded, e.g. 2px at density 2.
							div.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
							div.setBackgroundColor(Color.rgb(202, 228, 244));
							mFixturesLayout.addView(div);
						}
						final View game_view = inflater.inflate(R.layout.game_item, null); 
						final TextView home_name = (TextView)game_view.findViewById(R.id.home_name);
						final TextView away_name = (TextView)game_view.findViewById(R.id.away_name);
						ImageView home_shirt = (ImageView)game_view.findViewById(R.id.home_shirt);
						ImageView away_shirt = (ImageView)game_view.findViewById(R.id.away_shirt);
						TextView time = (TextView)game_view.findViewById(R.id.time);
						final View match_details = game_view.findViewById(R.id.match_details);
						if (!TextUtils.isEmpty(game.getHomeScore())) {
							// Tapping an open game closes it. Otherwise it hides match_details in
							// every LinearLayout child of the container, then shows this game's
							// details. Details are cached on the Game after the first fetch, so
							// later taps skip the network. A fetch that finishes after the
							// fragment is detached still caches the result but draws nothing.
							game_view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (match_details.getVisibility() == View.VISIBLE) {
										match_details.setVisibility(View.GONE);
									} else {
										ViewGroup parent = (ViewGroup)game_view.getParent();
										for (int i = 0; i < parent.getChildCount(); i++) {
											View ch = parent.getChildAt(i);
											if (ch instanceof LinearLayout) {
												View md = ch.findViewById(R.id.match_details);
												if (md != null) {
													md.setVisibility(View.GONE);
												}
											}
										}
										if (game.getMatchDetails() != null) {
											populateMatchDetails(game_view, game.getMatchDetails());
										} else {
											new WidgetsMatchDetailsTask(getContext(), game.getId()) {
												@Override
										        protected void onPostExecute(Exception result) {
													super.onPostExecute(result);
										            if (result == null) {
										            	game.setMatchDetails(getMatchDetails());
										            	if (LatestPointsActivityFragment.this.isAdded())
										            		populateMatchDetails(game_view, game.getMatchDetails());
										            }
										        }
											}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										}
									}
								}
							});
						}
						home_name.setText(game.getHome());
						away_name.setText(game.getAway());
						// Locale.US keeps the 24-hour kickoff digits independent of the device
						// locale.
						DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
						// The period string picks the label: "Postponed" gives a red postponed
						// text, "PreMatch" gives the kickoff time, and any other value shows the
						// score, e.g. home "2" and away "1" as "2:1", in the medium typeface.
						if ("Postponed".equals(game.getPeriod())) {
							time.setTextColor(getResources().getColor(R.color.faded_red));
							time.setText(R.string.period_postponed);
						} else if ("PreMatch".equals(game.getPeriod())) {
							time.setText(formatter.format(game.getMatchDate()));
						} else {
							time.setText(CytaLixClient.format("%s:%s", game.getHomeScore(), game.getAwayScore()));
							time.setTypeface(EPLFormat.getRobotoMedium(getContext()));
						}
						
						// Shirt images are loaded by team alias from a fixed address with an
						// "@2x.png" suffix.
						IOUtilities.setDrawableToImageView(getContext(), home_shirt, "https://static.shirts-cdn.example/static/design/shirts/android/" + game.getHomeAlias() + "@2x.png");
						IOUtilities.setDrawableToImageView(getContext(), away_shirt, "https://static.shirts-cdn.example/static/design/shirts/android/" + game.getAwayAlias() + "@2x.png");
						mFixturesLayout.addView(game_view);
					}
				}	
			} 
		}
	  }
	  
	  /**
	   * Clears both columns and rebuilds them: for each DetailItem, a black 13sp title with top
	   * padding followed by one turquoise 13sp line per player. The home and away loops are
	   * identical except for the target column. It reveals the block at the end, so the cached and
	   * freshly fetched paths both open the details.
	   */
	  private void populateMatchDetails(View game_view, MatchDetails matchDetails) {
		 View match_details = game_view.findViewById(R.id.match_details);
		 ViewGroup home_details = (ViewGroup) game_view.findViewById(R.id.home_details);
		 ViewGroup away_details = (ViewGroup) game_view.findViewById(R.id.away_details);
		 Typeface titleTF = EPLFormat.getRobotoLight(getContext());
		 Typeface playerTF = EPLFormat.getRobotoRegular(getContext());
		 home_details.removeAllViews();
		 away_details.removeAllViews();
		 int _4dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
		 int _8dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
		 // Titles get 8dp of top padding.
		 int titleTopPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
		 for (DetailItem item : matchDetails.getHome()) {
			 TextView title = new TextView(getContext());
			 title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			 title.setTextColor(getResources().getColor(R.color.black));
			 title.setTypeface(titleTF);
			 title.setText(item.getTitle());
			 title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			 home_details.addView(title);
			 title.setPadding(0, titleTopPadding, 0, 0);
			 for (String player : item.getPlayers()) {
				 TextView pview = new TextView(getContext());
				 pview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				 pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
				 pview.setTypeface(playerTF);
				 pview.setText(player);
				 pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				 pview.setPadding(0, 0, 0, 0);
				 home_details.addView(pview);
			 }
		 }
		 for (DetailItem item : matchDetails.getAway()) {
			 TextView title = new TextView(getContext());
			 title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			 title.setTextColor(getResources().getColor(R.color.black));
			 title.setTypeface(titleTF);
			 title.setText(item.getTitle());
			 title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			 away_details.addView(title);
			 title.setPadding(0, titleTopPadding, 0, 0);
			 for (String player : item.getPlayers()) {
				 TextView pview = new TextView(getContext());
				 pview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				 pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
				 pview.setTypeface(playerTF);
				 pview.setText(player);
				 pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				 pview.setPadding(0, 0, 0, 0);
				 away_details.addView(pview);
			 }
		 }
		 match_details.setVisibility(View.VISIBLE);
	  }
	  
	  /**
	   * Calls onTeamLoaded on every listener; an exception from one is printed and does not stop
	   * the rest.
	   */
	  public void updateTeam() {
		  for (OnDataLoadedListener mOnDataLoadedListener : mOnDataLoadedListeners) {
			  try {
				  mOnDataLoadedListener.onTeamLoaded();
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
	  }

	/**
	 * Hands a PointsTask to the manager, whose completion arrives in onTaskComplete. If the cached
	 * fixtures already belong to the requested week, they are redrawn at once. For an explicit
	 * week, a fixtures fetch starts in parallel. For null, the week is unknown until the points
	 * return, so onTaskComplete starts that fetch.
	 */
	public void getTeam(Integer matchweek) {
		PointsTask task = new PointsTask(getContext(), matchweek);
		mAsyncTaskManager.setupTask(task);
		if (mFixtures != null && matchweek != null && mFixtures.getGameWeek() == (int)matchweek) {
			populateFixtures();
		}
		if (matchweek != null) {
			WidgetsGetFixturesTask fttask = new WidgetsGetFixturesTask(getContext(), matchweek) {
				@Override
		        protected void onPostExecute(Exception result) {
					super.onPostExecute(result);
		            if (result == null) {
		            	mFixtures = getFixtures();
		            	populateFixtures();
		            }
		        }
			};
			fttask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Does nothing without loaded points. It fills the summary texts from format resources and
	 * shows next/previous only where a step is possible, e.g. week 1 in range 1 to 38 hides
	 * previous. It then redraws players and may trigger the share popup.
	 */
	private void populateTeam() {
		final TeamPoints teamPoints = mClient.getTeamPoints();
		if (teamPoints != null) {
			mDeadLine.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_matchweek), teamPoints.getGameWeek()));
			mPoints.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_points), mClient.getTeamPoints().getPoints().getScore()));
			mAverage.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_avg), mClient.getTeamPoints().getPoints().getAverage()));
			mBest.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_best), mClient.getTeamPoints().getPoints().getBest()));
			mRank.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_rank), mClient.getTeamPoints().getPoints().getGwRank()));
			if (mClient.getTeamPoints().getGameWeek() < mClient.getTeamPoints().getAvailable().getMax()) {
				mButtonNext.setVisibility(View.VISIBLE);
			} else {
				mButtonNext.setVisibility(View.GONE);
			}
			if (mClient.getTeamPoints().getGameWeek() > mClient.getTeamPoints().getAvailable().getMin()) {
				mButtonPrevious.setVisibility(View.VISIBLE);
			} else {
				mButtonPrevious.setVisibility(View.GONE);
			}
			populatePlayers();

            // The popup needs the session flag unset, showPopup true, and a week above the stored
            // "latest_mw_popup" value (default 0). The week and flag are saved before the task
            // runs, so a repeat redraw cannot start a second one. E.g. stored 7 and week 8 shows
            // it and stores 8; returning to week 8 does not.
            if (!mClient.isFbShowed() && teamPoints.showPopup() && teamPoints.getGameWeek() > PublicSettings.getSharedPreferenseInt("latest_mw_popup", 0, getContext())) {
                PublicSettings.setSharedPreferenseInt("latest_mw_popup", teamPoints.getGameWeek(), getContext());
                mClient.setFbShowed(true);
                new SharePointsTask(getContext(), teamPoints.getGameWeek()) {
                    @Override
                    protected void onPostExecute(Exception result) {
                        super.onPostExecute(result);
                        if (result == null && LatestPointsActivityFragment.this.isAdded()) {
                            ((BaseActivity) LatestPointsActivityFragment.this.getActivity()).showFBShareDialog(teamPoints.getGameWeek(), teamPoints.getPoints().getScore(), getUrl());
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
		}
	}

	/**
	 * Fills the four field rows and the bench with one tile per player, taken from the client's
	 * current points.
	 */
	private void populatePlayers() {
		final TeamPoints team = mClient.getTeamPoints();
		if (team != null) {
			mGoalkeepers.removeAllViews();
			mDefenders.removeAllViews();
			mMidfielders.removeAllViews();
			mForwards.removeAllViews();
			mBench.removeAllViews();

			for (Player player : team.getPlayers().getField().getGoalkeepers()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mGoalkeepers.addView(view);
			}
			for (Player player : team.getPlayers().getField().getDefenders()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mDefenders.addView(view);
			}
			for (Player player : team.getPlayers().getField().getMidfielders()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mMidfielders.addView(view);
			}
			for (Player player : team.getPlayers().getField().getForwards()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mForwards.addView(view);
			}
			for (Player player : team.getPlayers().getBench()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mBench.addView(view);
			}

		}
	}
	/**
	 * Shared by every tile; opens PlayerInfoActivity with the tile's player id as "player_id".
	 */
	View.OnClickListener onPlayerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayerFieldItemLayout view = (PlayerFieldItemLayout)v;
			Intent intent = new Intent(getContext(), PlayerInfoActivity.class);
			intent.putExtra("player_id", view.getPlayer().getId());
			startActivity(intent);
		}
	};
	
	/**
	 * Width 0 with weight 1 makes the tiles in one row split its width equally.
	 */
	private PlayerFieldItemLayout getPlayerView(Player player) {
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		PlayerFieldItemLayout view = (PlayerFieldItemLayout)getActivity().getLayoutInflater().inflate(R.layout.player_field_item, null);
		view.setLayoutParams(layout_params);
		view.setMode(1);
		view.setPlayer(player);
		view.setOnClickListener(onPlayerClick);
		return view;
	}

	@Override
	public void onTaskComplete(final TaskBase<?, ?> task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(getContext(), R.string.task_cancelled, Toast.LENGTH_LONG).show();
			} else {
				Object result = null;
				try {
					result = task.get();
				} catch (Exception e) {e.printStackTrace();}
				if (result == null) {
					// Only PointsTask results are handled, and the points are stored even when
					// null. When the request had no week, fixtures are fetched for the week that
					// came back, because getTeam could not start that fetch.
					if (task instanceof PointsTask) {
						PointsTask ctask = (PointsTask)task;
						mClient.setTeamPoints(ctask.getTeamPoints());
						if (ctask.getGameweek() == null && ctask.getTeamPoints() != null) {
							WidgetsGetFixturesTask fttask = new WidgetsGetFixturesTask(getContext(), ctask.getTeamPoints().getGameWeek()) {
								@Override
						        protected void onPostExecute(Exception result) {
									super.onPostExecute(result);
						            if (result == null) {
						            	mFixtures = getFixtures();
						            	populateFixtures();
						            }
						        }
							};
							fttask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						populateTeam();
					}
				} else {
					// The error message and the OK label both pass through the client's translate
					// before display.
					final Exception ex = (Exception)result;
					new AlertDialog.Builder(getContext()).setMessage(mClient.translate(ex.getMessage())).setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
			}
		}
	}

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        PointsTask task = new PointsTask(getContext(), null) {
            @Override
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);
                mRefreshLayout.setRefreshing(false);
                if (result == null) {
                    mClient.setTeamPoints(getTeamPoints());
                    // A screen left meanwhile keeps the points but draws nothing.
                    if (!LatestPointsActivityFragment.this.isAdded()) {
                        return;
                    }
                    populateTeam();
                    WidgetsGetFixturesTask fttask = new WidgetsGetFixturesTask(LatestPointsActivityFragment.this.getContext(), getTeamPoints().getGameWeek()) {
                        @Override
                        protected void onPostExecute(Exception result) {
                            super.onPostExecute(result);
                            if (result == null) {
                                mFixtures = getFixtures();
                                populateFixtures();
                            }
                        }
                    };
                    fttask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (LatestPointsActivityFragment.this.isAdded()) {
                    final Exception ex = (Exception)result;
                    new AlertDialog.Builder(LatestPointsActivityFragment.this.getContext()).setMessage(mClient.translate(ex.getMessage())).setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
