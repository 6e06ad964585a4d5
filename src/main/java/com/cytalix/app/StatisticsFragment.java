/*
 * Shows a paged list of player statistics filtered by a view spinner and a sort spinner. The
 * spinners are filled from the client's player filters when the view is created and again when
 * onPlayerFiltersLoaded fires. A selection change fetches page 1, and scrolling to the end fetches
 * the next page. WidgetsGetPlayersTask results come back through AsyncTaskManager to
 * onTaskComplete, which replaces or extends the list. The list, the last response and the chosen
 * filter IDs are static, so they outlive a single fragment instance, and a tapped row opens
 * PlayerInfoActivity.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.cytalix.app.async.WidgetsGetPlayersTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.OnDataLoadedListener;
import com.cytalix.app.components.adapters.FilterAdapter;
import com.cytalix.app.components.adapters.PlayersStatisticsAdapter;
import com.cytalix.app.components.api.widgets.Players;
import com.cytalix.app.components.api.widgets.players.FilterItem;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends BaseFragment implements OnDataLoadedListener, OnTaskCompleteListener {
		
	public static final String EXTRA_PLAYER_INDEX = "player_index";
	public static final String EXTRA_FILTER = "filter";
	
	@Override
	protected String getTitle() {
		return getResources().getString(R.string.menu_statistics);
	}
	
	ListView mPlayersListView;
	
	/**
	 * Last page response, static; its page number and hasMore drive the scroll listener.
	 */
	private static Players mCurrentPlayers;
	
	/**
	 * Static list backing the adapter. onTaskComplete changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private static List<Player> mPlayerList = new ArrayList<Player>();
	
	Spinner mFilterView, mFilterSort;
	
	/**
	 * Filter IDs recorded by getPlayers; populateFilters uses them to restore selections when
	 * mFromCache is set.
	 */
	private static String mCurrentFilterView = "";
	private static String mCurrentFilterPrice = "";
	private static String mCurrentFilterSort = "";
	
	AsyncTaskManager mAsyncTaskManager;
			
	PlayersStatisticsAdapter mAdapter;
		
	/**
	 * When non-empty, sent as the first filter, ahead of the view filter.
	 */
	private static String mFilter = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The task manager reports finished tasks back to this fragment's onTaskComplete.
		mAsyncTaskManager = new AsyncTaskManager(getContext(), this);
		
		View root = inflater.inflate(R.layout.statistics_layout, null);
		
		mPlayersListView = (ListView) root.findViewById(R.id.list);
		
		mFilterView = (Spinner) root.findViewById(R.id.spinner_team_filter);
		mFilterSort = (Spinner) root.findViewById(R.id.spinner_sort_filter);
		
		// Registers for filter callbacks; onDestroyView removes the registration.
		mClient.addOnDataLoadedListener(this);

		mFilterView.setOnItemSelectedListener(onFilterSelected);
		mFilterSort.setOnItemSelectedListener(onFilterSelected);
		
		mAdapter = new PlayersStatisticsAdapter(getContext(), R.layout.player_item, mPlayerList);
		mPlayersListView.setAdapter(mAdapter);
		
		// attaching listener to listview for loading more items on end
		mPlayersListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Requests the next page when the last row becomes visible and the server reports
				// more; onScroll can fire repeatedly before the request returns, so no new page
				// is requested while one is still pending.
				boolean loadMore = (!mLoadingNextPage && mCurrentPlayers != null
                        && mCurrentPlayers.hasMore()
                        && (firstVisibleItem + visibleItemCount) >= totalItemCount);

                // With firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20, 15+5 >= 20,
                // so after page 1 this requests page 2.
                if (loadMore) {
                    getPlayers(mCurrentPlayers.getPage() + 1);
                }
			}
		});
		
		mPlayersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's Player is passed on by ID only, under "player_id".
				Player item = (Player)parent.getItemAtPosition(position);
				
				Intent intent = new Intent(getContext(), PlayerInfoActivity.class);
				intent.putExtra("player_id", item.getId()); 
				getContext().startActivity(intent);
				
			}					
		});
		
		// If filters are not loaded yet nothing happens here, and onPlayerFiltersLoaded fills them
		// later.
		populateFilters();
		
		return root;
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the view goes away so the client stops calling populateFilters on
		// dead spinners.
		mClient.removeOnDataLoadedListener(this);
		super.onDestroyView();
	}
	
	private void populateFilters() {
		// View options come from getPlayerFilterFull and sort options from getPlayerFilter;
		// nothing is set until the full filter exists.
		if (mClient.getPlayerFilterFull() != null) {

			FilterAdapter mAdapterView = new FilterAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item,
	                mClient.getPlayerFilterFull().getView(), true);     
	        mFilterView.setAdapter(mAdapterView); 
	        
			FilterAdapter mAdapterSort = new FilterAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item,
	                mClient.getPlayerFilter().getSort(), true);     
	        mFilterSort.setAdapter(mAdapterSort); 
	        
	        // Selects the first entry whose ID matches the saved one; with no match the spinner
	        // keeps its default.
	        if (mFromCache) {		
				for (int i = 0, s = mClient.getPlayerFilter().getView().size(); i < s; i++) {
					FilterItem fi = mClient.getPlayerFilter().getView().get(i);
					if (fi.getId().equals(StatisticsFragment.mCurrentFilterView)) {
						mFilterView.setSelection(i);
						break;
					}		
				}
				
				for (int i = 0, s = mClient.getPlayerFilter().getSort().size(); i < s; i++) {
					FilterItem fi = mClient.getPlayerFilter().getSort().get(i);
					if (fi.getId().equals(StatisticsFragment.mCurrentFilterSort)) {
						mFilterSort.setSelection(i);
						break;
					}		
				}
			}
			
		}
	}

	/**
	 * mFirstTime skips the first selection callback, mFromCache skips the next one after a
	 * restore, and mLoadingNextPage blocks duplicate page requests.
	 */
	private boolean mFirstTime = true;
	private boolean mFromCache = false;
	private boolean mLoadingNextPage = false;
	
	AdapterView.OnItemSelectedListener onFilterSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	
        	// The flag is shared by both spinners, so only the very first callback from either one
        	// is skipped. The other spinner's initial callback already fetches page 1.
        	if (mFirstTime) {
        		mFirstTime = false;
        	} else {
        		if (mFromCache) {
        			mFromCache = false;
        		} else {
        			getPlayers(1);
        		}	
        	}        	
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        	
        }		
    };

	@Override
	public void onPlayerFiltersLoaded() {
		// Moved onto the UI thread because populateFilters sets spinner adapters and selections.
		getActivity().runOnUiThread(new Runnable() {
			@Override
	        public void run() {
        		populateFilters();
            }    
        });
	}

	@Override
	public void onFixturesLoaded() {
		
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// Cleared first on success, cancel or error alike, so scrolling can request pages again.
		mLoadingNextPage = false;
		if (task != null) {
        	if (task.isCancelled()) {
        		Toast.makeText(getContext(), R.string.task_cancelled, Toast.LENGTH_SHORT).show();
        	} else {
        		Object result = null;
        		 	try {
      				// The task's result is null on success or an Exception; an exception thrown by
      				// get() is treated the same way.
      				result = task.get();
        		 	} catch (Exception e) {
        		 		e.printStackTrace();
        		 		result = e;
        		 	}
                     if (result == null) {
                     	if (task instanceof WidgetsGetPlayersTask) {
                     		WidgetsGetPlayersTask gptask = (WidgetsGetPlayersTask) task;
                     		
                     		mCurrentPlayers = gptask.getPlayers();

                            // The response supplies the sort abbreviation and postfix the adapter
                            // shows.
                            mAdapter.setSortAbbr(mCurrentPlayers.getSortAbbr());
                            mAdapter.setSortPostFix(mCurrentPlayers.getSortPostfix());
                     		
                     		// Page 1 replaces the list and later pages append; 20 rows from page 1
                     		// plus 20 from page 2 give 40.
                     		if (mCurrentPlayers.getPage() == 1) {
                     			mPlayerList.clear();	
                     		}                      		
                     		mPlayerList.addAll(gptask.getPlayers().getItems());
                     		mAdapter.notifyDataSetChanged();
                     		
                         }
                     }
                     else {                    	 
                         // Any non-null result is shown as its translated message in a dialog.
                         Exception ex = (Exception) result;
                         new AlertDialog.Builder(getContext())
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
	
	/**
	 * Reads both spinner selections, saves their IDs in the statics and requests one page. With
	 * mFilter empty, view ID "v" and sort ID "s", page 2 sends filters ["v"] and sort "s".
	 */
	protected void getPlayers(int page) {
		FilterItem view_filter = (FilterItem)mFilterView.getSelectedItem();
		FilterItem sort_filter = (FilterItem)mFilterSort.getSelectedItem();
		
		if (view_filter != null) {
			mCurrentFilterView = view_filter.getId();
		}
		
		if (sort_filter != null) {
			mCurrentFilterSort = sort_filter.getId();
		}
		
		List<String> filters = new ArrayList<String>();
		
		if (!TextUtils.isEmpty(mFilter)) {
			filters.add(mFilter);
		}
		
		if (!TextUtils.isEmpty(view_filter.getId())) {
			filters.add(view_filter.getId());
		}
				
		WidgetsGetPlayersTask task = new WidgetsGetPlayersTask(getContext(), "", sort_filter.getId(), "", filters.toArray(new String[filters.size()]), page);
		// Set before the task starts, so scroll events during the request do not start a second
		// one.
		mLoadingNextPage = true;
		mAsyncTaskManager.setupTask(task);
		
	}
	
}
