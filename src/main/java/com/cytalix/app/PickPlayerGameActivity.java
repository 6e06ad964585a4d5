/*
 * Lets the user choose replacements for the players in the game team's deleted list, showing one
 * empty slot per deleted player tagged with that player's position. Player pages are fetched with
 * WidgetsGetPlayersTask, using the three spinner filters plus position filters, and are appended
 * to mPlayerList in onTaskComplete; scrolling to the bottom asks for the next page. Tapping a row
 * puts the player into a free slot of the same position if the budget and per-club cap allow, and
 * tapping it again (or its slot) takes it back and refunds the price. mTeamBudget and the game
 * team's added and deleted lists, held by mClient, are the shared state behind the budget text and
 * the submit check.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.WidgetsGetPlayersTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.OnDataLoadedListener;
import com.cytalix.app.components.adapters.FilterAdapter;
import com.cytalix.app.components.adapters.PlayersAdapterGame;
import com.cytalix.app.components.api.team.Team;
import com.cytalix.app.components.api.widgets.Players;
import com.cytalix.app.components.api.widgets.players.FilterItem;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerTransferItemLayout;

import java.util.ArrayList;
import java.util.List;

public class PickPlayerGameActivity extends BaseActivity implements OnDataLoadedListener, OnTaskCompleteListener {

    /**
     * Keys for intent extras; onCreate reads the filter, player index, edge flags and budget.
     */
    public static final String EXTRA_FILTER = "filter";
    public static final String EXTRA_PLAYERS = "players";
    public static final String EXTRA_PLAYER_INDEX = "player_index";
    public static final String EXTRA_POSITIONS = "positions";

    /**
     * The two edge flags go on unchanged to ConfirmChangesActivity on submit; the limit flag also
     * raises the per-club cap by one when adding a player.
     */
    public static final String EXTRA_TEAM_LIMIT_EDGE_USED = "team_limit_used";
    public static final String EXTRA_TEAM_BUDGET_EDGE_USED = "team_budget_used";
    public static final String EXTRA_TEAM_BUDGET = "team_budget";

    PlayersAdapterGame mAdapter;
    AsyncTaskManager mAsyncTaskManager;
    /**
     * Last page result from the server; its page number and hasMore() drive paging. It is null
     * until the first result arrives or after onCreate resets it.
     */
    private Players mCurrentPlayers;

    private ViewGroup mPicked;
    ListView mPlayersListView;
    Spinner mFilterView;
    Spinner mFilterPrice;
    Spinner mFilterSort;
    private TextView mMatchweek;

    /**
     * Backing list of mAdapter: a page-1 result replaces its contents, and later pages are
     * appended.
     */
    private List<Player> mPlayerList = new ArrayList<Player>();

    /**
     * Ids of the spinner items used in the last query, saved by getPlayers so populateFilters can
     * restore the same selections when mFromCache is set.
     */
    private String mCurrentFilterView = "";
    private String mCurrentFilterPrice = "";
    private String mCurrentFilterSort = "";

    /**
     * Position filter. When non-empty it replaces the slot positions in the query; it comes from
     * the intent extra or from tapping an empty slot.
     */
    private String mFilter = "";
    /**
     * Positions of the deleted players, rebuilt by populatePicked and used as position filters
     * when mFilter is empty.
     */
    private List<String> mFilters = new ArrayList<String>();
    private int mPlayerIndex;
    /**
     * Lets onFilterSelected skip the first spinner selection callback.
     */
    private boolean mFirstTime = true;

    /**
     * Remaining budget, re-rounded to one decimal after every change so repeated adds and refunds
     * don't build up floating-point drift.
     */
    private double mTeamBudget;

    private boolean mTeamLimitEdgeUsed;
    private boolean mTeamBudgetEdgeUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mAsyncTaskManager = new AsyncTaskManager(this, this);

        setContentView(R.layout.pick_player_game_layout);
        mPlayersListView = (ListView) findViewById(R.id.list);
        mFilterView = (Spinner) findViewById(R.id.spinner_team_filter);
        mFilterPrice = (Spinner) findViewById(R.id.spinner_score_filter);
        mFilterSort = (Spinner) findViewById(R.id.spinner_sort_filter);
        mPicked = (ViewGroup) findViewById(R.id.picked);
        mMatchweek = (TextView) findViewById(R.id.matchweek);

        // Paired with the removal in onDestroy so the client does not keep calling back into a
        // destroyed activity.
        mClient.addOnDataLoadedListener(this);

        mTeamLimitEdgeUsed = getIntent().getExtras().getBoolean(EXTRA_TEAM_LIMIT_EDGE_USED);
        mTeamBudgetEdgeUsed = getIntent().getExtras().getBoolean(EXTRA_TEAM_BUDGET_EDGE_USED);

        mTeamBudget = getIntent().getExtras().getDouble(EXTRA_TEAM_BUDGET);
        // Rounds to one decimal place: 12.349 becomes 123.49, rounds to 123, and divided by 10
        // gives 12.3.
        mTeamBudget = ((double)Math.round(mTeamBudget * 10)) / 10;

        setOnActionBarActionSubmitClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submit does nothing until every deleted player has a replacement; for example,
                // with 2 deleted and 1 added the tap is ignored.
                if (mClient.getGameTeam().getDeletedPlayers().size() == mClient.getGameTeam().getAddedPlayers().size()) {
                    Intent intent = new Intent(PickPlayerGameActivity.this, ConfirmChangesActivity.class);
                    intent.putExtra(EXTRA_TEAM_BUDGET_EDGE_USED, mTeamBudgetEdgeUsed);
                    intent.putExtra(EXTRA_TEAM_LIMIT_EDGE_USED, mTeamLimitEdgeUsed);
                    startActivity(intent);
                    finish();
                }
            }
        });

        mFilterView.setOnItemSelectedListener(onFilterSelected);
        mFilterPrice.setOnItemSelectedListener(onFilterSelected);
        mFilterSort.setOnItemSelectedListener(onFilterSelected);

        mAdapter = new PlayersAdapterGame(this, R.layout.player_item, mPlayerList);
        mPlayersListView.setAdapter(mAdapter);
        mPlayersListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is requested once the last visible row reaches the end of the
                // list, and only while the server reports more pages and no request is under way.
                boolean loadMore = !mLoadingNextPage && mCurrentPlayers != null && mCurrentPlayers.hasMore() && firstVisibleItem + visibleItemCount >= totalItemCount;

                // The flag is set before the request so that the many onScroll calls during one
                // fling don't start duplicate requests; onTaskComplete clears it. Example: first
                // 10, visible 8, total 18 gives 18 >= 18, so page+1 is requested.
                if (loadMore) {
                    mLoadingNextPage = true;
                    getPlayers(mCurrentPlayers.getPage() + 1);
                }

            }
        });

        mPlayersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// A row tap toggles the player: an already-added player is taken back, any other
            	// player is tried in a slot.
            	Player p = (Player) parent.getItemAtPosition(position);
				try{
                	// Taking a player back refunds the price and frees the slot that shows it.
                	if(mClient.getGameTeam().getAddedPlayers().contains(p)){
                		mClient.getGameTeam().getAddedPlayers().remove(p);	                	
	                    mTeamBudget += p.getPrice();
	                    mTeamBudget = ((double)Math.round(mTeamBudget * 10)) / 10;
	                    // Only the first slot holding an equal player is cleared, which matches
	                    // the single slot it was placed in.
	                    for (int i = 0; i < mPicked.getChildCount(); i++) {
                            PlayerTransferItemLayout picked = (PlayerTransferItemLayout) mPicked.getChildAt(i);
                            if (picked.getPlayer() != null && picked.getPlayer().equals(p)) {
                                picked.setPlayer(null);
                                break;
                            }
                        }
                    	mAdapter.notifyDataSetChanged();
	                    // The counterpart of the setNeedUpdate(true) below, which is made only
	                    // when added and deleted counts match.
	                    setNeedUpdate(false);	
	                    // Shows the budget and the filled squad count as max + added − deleted out
	                    // of max; for example, with max 15, 3 deleted and 1 added it reads 13 of
	                    // 15.
	                    mMatchweek.setText(CytaLixClient.format(getResources().getString(R.string.pick_team_budjet), mTeamBudget, 
	                    		mClient.getConfiguration().getRegisterConfig().getMaxPositions().getCount()+mClient.getGameTeam().getAddedPlayers().size()-mClient.getGameTeam().getDeletedPlayers().size(), 
	                    		mClient.getConfiguration().getRegisterConfig().getMaxPositions().getCount()));
                    	return;
                	} else {                		
	                	// The budget is checked before any slot is looked at. For example, a
	                	// budget of 4.5 and a price of 5.0 raise the error, which the catch block
	                	// below shows in a dialog.
	                	if(mTeamBudget < p.getPrice())throw new EplException(1,getString(R.string.e_not_enough_money));
	                	// Searches for an empty slot whose position equals the player's. If there
	                	// is none, the tap changes nothing and shows no message.
	                	for (int i = 0; i < mPicked.getChildCount(); i++) {
	                		PlayerTransferItemLayout picked = (PlayerTransferItemLayout) mPicked.getChildAt(i);
	                		if (picked.getPlayer() == null) {
	                			if (picked.getPosition().equals(p.getPosition())) {
	                				Team gameTeam = mClient.getGameTeam();
	                				int maxFromOneTeam = mClient.getConfiguration().getRegisterConfig().getMaxFromOneTeam();
	                				// the team limit edge allows one more player from the same club
	                				if(gameTeam.addPlayer(p, maxFromOneTeam+((mTeamLimitEdgeUsed || mClient.getTeamStatus().isTeamLimitEdgeUsed()) ? 1 : 0))) {
	                            		// Reached only when addPlayer accepts the player. A
	                            		// refusal moves the loop on to the next empty slot of that
	                            		// position, where addPlayer is tried again.
	                            		picked.setPlayer(p);
					                    mTeamBudget -= p.getPrice();
					                    mTeamBudget = ((double)Math.round(mTeamBudget * 10)) / 10;
					                    mAdapter.notifyDataSetChanged();
					                    // When every deleted player now has a replacement, the
					                    // change is marked as ready for update.
					                    if(mClient.getGameTeam().getDeletedPlayers().size() == mClient.getGameTeam().getAddedPlayers().size()){
					                    	setNeedUpdate(true);
					                    }
					                    mMatchweek.setText(CytaLixClient.format(getResources().getString(R.string.pick_team_budjet), mTeamBudget, 
			                    		mClient.getConfiguration().getRegisterConfig().getMaxPositions().getCount()+mClient.getGameTeam().getAddedPlayers().size()-mClient.getGameTeam().getDeletedPlayers().size(), 
			                    		mClient.getConfiguration().getRegisterConfig().getMaxPositions().getCount()));
	                                    return;
	                                }
	                            }
	                        }
	                    }
                	}
                }catch (EplException e){
                	// Errors from the budget check or addPlayer are shown to the user in a dialog
                	// instead of ending the tap handler.
                	e.printStackTrace();
                	new AlertDialog.Builder(PickPlayerGameActivity.this)
					.setMessage(e.getMessage())
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();							
						}
					})
					.create()
					.show();
                }
            }
        });

        // A missing extra can leave filter null; TextUtils.isEmpty treats null as empty, so
        // getPlayers then falls back to the slot positions.
        String filter = "";
        try {
            filter = getIntent().getExtras().getString(EXTRA_FILTER);
            if (!TextUtils.isEmpty(filter)) {
                setTitle("Pick a " + filter);
            }
        } catch (Exception e) {

        }

        // A cached list is kept only when the filter is unchanged and rows already exist.
        // Otherwise the list and paging state start over, so the next result is treated as a fresh
        // list.
        if (!mFilter.equals(filter) || mPlayerList.size() <= 0) {
            mPlayerList.clear();
            mCurrentPlayers = null;
        } else {
            mFromCache = false;
        }
        mFilter = filter;

        try {
            // getInt returns 0 when the key is absent; the catch covers a missing extras bundle.
            mPlayerIndex = getIntent().getExtras().getInt(EXTRA_PLAYER_INDEX);
        } catch (Exception e) {

        }

        // Setting the spinner adapters makes the spinners report selections through
        // onFilterSelected, and those callbacks issue the player requests.
        populateFilters();

        updateTeamInfo();
        
        // The slots are built after the filters, so the budget text and slot positions reflect the
        // game team's lists at launch.
        populatePicked();
    }

    @Override
    protected void onDestroy() {
        mClient.removeOnDataLoadedListener(this);
        super.onDestroy();
    }
    
    private void populatePicked(){
        // Each inflate call attaches one slot to mPicked, so child i matches deleted player i in
        // the second loop. Clearing mFilters first keeps repeat calls from duplicating positions.
        mPicked.removeAllViews();
        mFilters.clear();
        for (int i = 0; i < (mClient.getGameTeam().getDeletedPlayers().size()); i++) {            
            getLayoutInflater().inflate(R.layout.player_transfer_item, mPicked);
        }
        for (int i = 0; i < (mClient.getGameTeam().getDeletedPlayers().size()); i++) {
        	PlayerTransferItemLayout view = (PlayerTransferItemLayout) mPicked.getChildAt(i);
            view.setPosition(mClient.getGameTeam().getDeletedPlayers().get(i).getPosition());
            view.setOnClickListener(onPickedClickListener);
            mFilters.add(mClient.getGameTeam().getDeletedPlayers().get(i).getPosition());
        }                
        mMatchweek.setText(CytaLixClient.format(getResources().getString(R.string.pick_team_budjet), mTeamBudget, 
        		mClient.getConfiguration().getRegisterConfig().getMaxPositions().getCount()+mClient.getGameTeam().getAddedPlayers().size()-mClient.getGameTeam().getDeletedPlayers().size(), 
        		mClient.getConfiguration().getRegisterConfig().getMaxPositions().getCount()));
    }

    @Override
    public void onFixturesLoaded() {
    	
    }

    protected void updateTeamInfo() {

    }

    private void populateFilters() {
        // Without filter data from the client the spinners stay empty; onPlayerFiltersLoaded calls
        // this again once that data arrives.
        if (mClient.getPlayerFilter() != null) {
            FilterAdapter mAdapterView = new FilterAdapter(this, android.R.layout.simple_spinner_dropdown_item, mClient.getPlayerFilter().getView());
            mFilterView.setAdapter(mAdapterView);

            FilterAdapter mAdapterMaxPrice = new FilterAdapter(this, android.R.layout.simple_spinner_dropdown_item, mClient.getPlayerFilter().getMaxPrice());
            mFilterPrice.setAdapter(mAdapterMaxPrice);

            FilterAdapter mAdapterSort = new FilterAdapter(this, android.R.layout.simple_spinner_dropdown_item, mClient.getPlayerFilter().getSort());
            mFilterSort.setAdapter(mAdapterSort);

            // Each spinner is moved to the item whose id matches the saved one; if no id matches,
            // the spinner keeps its default selection.
            if (mFromCache) {
                FilterItem fi;

                int i = 0, s;
                s = mClient.getPlayerFilter().getView().size();
                for (; i < s; i++) {
                    fi = mClient.getPlayerFilter().getView().get(i);
                    if (fi.getId().equals(mCurrentFilterView)) {
                        mFilterView.setSelection(i);
                        break;
                    }
                }
                
                i = 0;
                s = mClient.getPlayerFilter().getSort().size();
                for (; i < s; i++) {
                    fi = mClient.getPlayerFilter().getSort().get(i);
                    if (fi.getId().equals(mCurrentFilterSort)) {
                        mFilterSort.setSelection(i);
                        break;
                    }
                }
                
                i = 0;
                s = mClient.getPlayerFilter().getMaxPrice().size();
                for (; i < s; i++) {
                    fi = mClient.getPlayerFilter().getMaxPrice().get(i);
                    if (fi.getId().equals(mCurrentFilterPrice)) {
                        mFilterPrice.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onPlayerFiltersLoaded() {
        // This callback can come from outside the UI thread, while spinner adapters must be
        // changed on it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                populateFilters();
            }
        });

    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        // Cleared before the early returns, so paging can resume even after a cancelled or failed
        // task.
        mLoadingNextPage = false;
        if (task == null)
            return;

        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
            return;
        }

        // A null result means the data is on the task itself; any other result is treated as an
        // Exception and shown to the user.
        Object result = null;
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            if (task instanceof WidgetsGetPlayersTask) {
                WidgetsGetPlayersTask gptask = (WidgetsGetPlayersTask) task;
                mCurrentPlayers = gptask.getPlayers();
                mAdapter.setSortPostFix(mCurrentPlayers.getSortPostfix());
                mAdapter.setSortAbbr(mCurrentPlayers.getSortAbbr());

                // Page 1 means a new query, so the old rows are dropped; later pages are appended
                // to them.
                if (mCurrentPlayers.getPage() == 1) {
                    mPlayerList.clear();
                }

                mPlayerList.addAll(gptask.getPlayers().getItems());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            Exception ex = (Exception) result;
            // Both the error text and the button label go through the client's translate before
            // display.
            new AlertDialog.Builder(this).setMessage(mClient.translate(ex.getMessage())).setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Builds the query for one page. The position filters are either mFilter alone or every slot
     * position, followed by the view filter id. For example, slots for positions A and B with view
     * id T give [A, B, T].
     */
    protected void getPlayers(int page) {
        FilterItem price_filter = (FilterItem) mFilterPrice.getSelectedItem();
        FilterItem view_filter = (FilterItem) mFilterView.getSelectedItem();
        FilterItem sort_filter = (FilterItem) mFilterSort.getSelectedItem();

        if (view_filter != null) {
            mCurrentFilterView = view_filter.getId();
        }

        if (price_filter != null) {
            mCurrentFilterPrice = price_filter.getId();
        }

        if (sort_filter != null) {
            mCurrentFilterSort = sort_filter.getId();
        }
        
        List<String> filters = new ArrayList<String>();
        
        if(!TextUtils.isEmpty(mFilter)){
        	filters.add(mFilter);
        }else{
        	for(String pos:mFilters){
        		filters.add(pos);
        	}
        }

        if (view_filter != null && !TextUtils.isEmpty(view_filter.getId())) {
        	filters.add(view_filter.getId());
        }
        
        

        // The sort and price ids are needed for the query, so nothing is requested until both
        // spinners hold a selection.
        if (sort_filter == null || price_filter == null) {
            return;
        }
        // The manager was built with this activity as its listener; onTaskComplete then handles
        // the finished task.
        WidgetsGetPlayersTask task = new WidgetsGetPlayersTask(this, "", sort_filter.getId(), price_filter.getId(), filters.toArray(new String[filters.size()]), page);
        mAsyncTaskManager.setupTask(task);
    }

    /**
     * Lets populateFilters restore saved spinner selections, and makes onFilterSelected skip one
     * callback.
     */
    private boolean mFromCache = false;
    /**
     * Set when the next page is requested and cleared in onTaskComplete, so only one page request
     * runs at a time.
     */
    private boolean mLoadingNextPage = false;
    
    /**
     * Any spinner change reloads from page 1, apart from the skipped first callback and the one
     * right after a restore from cache.
     */
    AdapterView.OnItemSelectedListener onFilterSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (mFirstTime) {
                mFirstTime = false;
            } else if (mFromCache) {
                mFromCache = false;
            } else {
                getPlayers(1);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    
    /**
     * Tapping an empty slot narrows the list to that slot's position and reloads from page 1.
     * Tapping a filled slot gives the player back and refunds the price, the same as tapping that
     * player's row.
     */
    View.OnClickListener onPickedClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PlayerTransferItemLayout view = (PlayerTransferItemLayout) v;
			if (view.getPlayer() == null) {
                mFilter = view.getPosition();
                getPlayers(1);
            }else{
            	mClient.getGameTeam().getAddedPlayers().remove(view.getPlayer());
                mTeamBudget += view.getPlayer().getPrice();
                mTeamBudget = ((double)Math.round(mTeamBudget * 10)) / 10;
                view.setPlayer(null);
                mAdapter.notifyDataSetChanged();
                setNeedUpdate(false);	
                mMatchweek.setText(CytaLixClient.format(getResources().getString(R.string.pick_team_budjet), mTeamBudget, 
                		mClient.getConfiguration().getRegisterConfig().getMaxPositions().getCount()+mClient.getGameTeam().getAddedPlayers().size()-mClient.getGameTeam().getDeletedPlayers().size(), 
                		mClient.getConfiguration().getRegisterConfig().getMaxPositions().getCount()));
            }			
		}
	};

}
