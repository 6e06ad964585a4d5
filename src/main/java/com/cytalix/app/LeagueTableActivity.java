/*
 * Shows a league's standings as a paged list with pull-to-refresh, plus leave and settings actions
 * that depend on the user's role. Page 1 is requested at startup, and the scroll listener asks for
 * the next page when the last row is visible. onTaskComplete either appends that page's rows to
 * mLeagueTable or, when page 1 arrives, replaces the table and adapter. mLoadingNextPage is set
 * before a scroll-triggered request and cleared when a LeagueTableTask completes, so scrolling
 * does not start a second page request while one is pending. Pull-to-refresh runs its own page-1
 * task outside mAsyncTaskManager and rebuilds the adapter in that task's callback.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.cytalix.app.async.LeagueLeaveLeagueTask;
import com.cytalix.app.async.LeagueTableTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.adapters.LeagueTableAdapter;
import com.cytalix.app.components.api.leagues.LeagueTable;
import com.cytalix.app.components.api.leagues.LeagueTableItem;

public class LeagueTableActivity extends BaseActivity implements
		OnTaskCompleteListener, SwipeRefreshLayout.OnRefreshListener {

	public static final String EXTRA_LEAGUE_ID = "league_id";
	public static final String EXTRA_LEAGUE_NAME = "league_name";
	public static final String EXTRA_LEAGUE_TYPE = "league_type";

	private AsyncTaskManager mAsyncTaskManager;

	private SwipeRefreshLayout mRefreshLayout;

	private ListView mLeagueTableListView;

	/**
	 * Holds every row loaded so far, the last loaded page, whether more pages exist and whether
	 * the user is admin; null until a page arrives.
	 */
	private LeagueTable mLeagueTable;
	private LeagueTableAdapter mAdapter;
	/**
	 * True from a scroll-triggered page request until a LeagueTableTask completes.
	 */
	private boolean mLoadingNextPage;

	private int mLeagueId;
	private int mLeagueType;
	private String mLeagueName;

	private ImageButton mButtonLeave;
	private ImageButton mButtonSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		setContentView(R.layout.league_table);

		mLeagueTableListView = (ListView) findViewById(R.id.list);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);

		mButtonLeave = (ImageButton) findViewById(R.id.action_bar_btn_leave);
		mButtonSettings = (ImageButton) findViewById(R.id.action_bar_btn_settings);

		mLeagueTableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the points history for the tapped row's team, passing its id and name.
				LeagueTableItem item = (LeagueTableItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(LeagueTableActivity.this, PointsHistoryActivity.class);
				intent.putExtra("team_id", item.getId());
				intent.putExtra("team_name", item.getName());
				startActivity(intent);
			}
		});

		mButtonLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(LeagueTableActivity.this)
						.setMessage("Do you want to leave this league?")
						.setTitle("Leave League")
						.setPositiveButton(mClient.translate(getResources().getString(R.string.leave)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The leave request starts only after the user confirms; its
								// success is handled in onTaskComplete.
								mAsyncTaskManager.setupTask(new LeagueLeaveLeagueTask(LeagueTableActivity.this, mLeagueId));
							}
						})
						.setNegativeButton(mClient.translate(getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
			}
		});

		mButtonSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeagueTableActivity.this, LeagueSettingsActivity.class);
				// Passes along the id, type and name this activity was started with.
				intent.putExtra(EXTRA_LEAGUE_ID, mLeagueId);
				intent.putExtra(EXTRA_LEAGUE_TYPE, mLeagueType);
				intent.putExtra(EXTRA_LEAGUE_NAME, mLeagueName);
				startActivity(intent);
			}
		});

		mLeagueId = getIntent().getExtras().getInt(EXTRA_LEAGUE_ID);
		mLeagueName = getIntent().getExtras().getString(EXTRA_LEAGUE_NAME);
		mLeagueType = getIntent().getExtras().getInt(EXTRA_LEAGUE_TYPE);

		// The title comes from the intent's name extra, not from the loaded table.
		setTitle(mLeagueName);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorSchemeResources(
				R.color.dark_sky_blue,
				R.color.green,
				R.color.macaroni_and_cheese,
				R.color.faded_red
		);

		mLeagueTableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Fires whenever the last row is visible and more pages exist, which can
						// happen on several scroll callbacks before the next page arrives; a
						// pending request blocks repeated requests for the same page.
						boolean loadMore = !mLoadingNextPage
								&& mLeagueTable != null
								&& mLeagueTable.hasMore()
								&& firstVisibleItem + visibleItemCount >= totalItemCount;
						// Example: with 20 rows loaded, first visible 12 and 8 visible, 12 + 8 >=
						// 20, so page getPage() + 1 is requested and the flag is set.
						if (loadMore) {
							mLoadingNextPage = true;
							getList(mLeagueTable.getPage() + 1);
						}
					}
				}
		);

		getList(1);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// Cleared before any other check, so a failed or cancelled page load still lets scrolling
		// request again; a null task is not an instance and leaves the flag unchanged.
		if (task instanceof LeagueTableTask) {
			mLoadingNextPage = false;
		}
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, R.string.task_cancelled,
						Toast.LENGTH_LONG).show();
			} else {
				Exception lastException = null;
				try {
					lastException = (Exception) task.get();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (lastException == null) {
					if (task instanceof LeagueTableTask) {
						LeagueTableTask gptask = (LeagueTableTask) task;

						boolean update = false;
						// A later page is merged: its rows are appended to the same list the
						// adapter was built over, and page and more are taken from the response.
						// Page 1, or any page arriving with no table yet, replaces the table and
						// forces a new adapter.
						if (gptask.getLeagueTable().getPage() != 1 && mLeagueTable != null) {
							mLeagueTable.getTable().addAll(gptask.getLeagueTable().getTable());
							mLeagueTable.setPage(gptask.getLeagueTable().getPage());
							mLeagueTable.setMore(gptask.getLeagueTable().hasMore());
						}
						else {
							mLeagueTable = gptask.getLeagueTable();
							update = true;
						}

						// For a merged page the existing adapter is kept, and the
						// notifyDataSetChanged below shows the appended rows.
						if (mAdapter == null || update) {
							mAdapter = new LeagueTableAdapter(this, R.layout.league_table_item, mLeagueTable.getTable());
							mLeagueTableListView.setAdapter(mAdapter);
						}

						// Admins get the settings button; other users get the leave button only
						// when the league type is 0. Neither button is hidden again here once
						// shown.
						if (mLeagueTable.isAdmin()) {
							mButtonSettings.setVisibility(View.VISIBLE);
						} else {
							if (mLeagueType == 0) {
								mButtonLeave.setVisibility(View.VISIBLE);
							}
						}

						mAdapter.notifyDataSetChanged();
					} else if (task instanceof LeagueLeaveLeagueTask) {
						// Flags the league list for an update, then closes this screen.
						LeaguesFragment.setUpdate(true);
						finish();
					}
				} else {
					new AlertDialog.Builder(this)
							.setMessage(mClient.translate(lastException.getMessage()))
							.setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
				}
			}
		}
	}

	/**
	 * Each call hands a new task for the given page to mAsyncTaskManager.
	 */
	protected void getList(int page) {
		LeagueTableTask task = new LeagueTableTask(this, mLeagueId, page);
		mAsyncTaskManager.setupTask(task);
	}

	@Override
	public void onRefresh() {
		mRefreshLayout.setRefreshing(true);
		// This anonymous subclass handles its own result in onPostExecute, and stops the spinner
		// on both success and failure.
		LeagueTableTask task = new LeagueTableTask(this, mLeagueId, 1) {
			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
				LeagueTableActivity.this.mRefreshLayout.setRefreshing(false);
				// A refresh always replaces the table and builds a new adapter, dropping any pages
				// appended earlier; page and more go back to what page 1 reports.
				if(result == null) {
					LeagueTableActivity.this.mLeagueTable = getLeagueTable();
					LeagueTableActivity.this.mAdapter = new LeagueTableAdapter(LeagueTableActivity.this, R.layout.league_table_item, LeagueTableActivity.this.mLeagueTable.getTable());
					LeagueTableActivity.this.mLeagueTableListView.setAdapter(LeagueTableActivity.this.mAdapter);
				}
				else {
					new AlertDialog.Builder(LeagueTableActivity.this)
							.setMessage(LeagueTableActivity.this.mClient.translate(result.getMessage()))
							.setNeutralButton(LeagueTableActivity.this.mClient.translate(LeagueTableActivity.this.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
				}
			}
		};
		// Running on the thread pool executor keeps the refresh from waiting behind other
		// AsyncTasks queued on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
