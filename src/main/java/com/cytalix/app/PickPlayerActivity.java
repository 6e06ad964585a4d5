/*
 * Lets the user pick a player for one squad position. It lists players fetched page by page
 * through a background task, filtered by three spinners and by the position name passed in the
 * intent. Tapping a row adds that player to the client's team, and the activity finishes with
 * RESULT_OK when the add succeeds. The player list, the last page result, the position filter and
 * the chosen spinner ids are static, so they outlive the activity, and reopening it for the same
 * position reuses the cached rows and selections instead of reloading. Spinner changes load page
 * 1, scrolling to the end loads the next page, and onTaskComplete merges each result into the
 * shared list.
 */
package com.cytalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.cytalix.app.components.adapters.PlayersAdapter;
import com.cytalix.app.components.api.widgets.Players;
import com.cytalix.app.components.api.widgets.players.FilterItem;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity for select players.
 *
 */
public class PickPlayerActivity extends BaseActivity implements OnDataLoadedListener, OnTaskCompleteListener {

    /**
     * The position name in EXTRA_FILTER is compared case-insensitively with "Defender",
     * "Goalkeeper", "Midfielder" and "Forward" on click. EXTRA_PLAYER_INDEX is the slot passed to
     * the team's add methods.
     */
    public static final String EXTRA_FILTER = "filter";
    public static final String EXTRA_PLAYER_INDEX = "player_index";
    ListView mPlayersListView;
    Spinner mFilterView;
    Spinner mFilterPrice;
    Spinner mFilterSort;
    PlayersAdapter mAdapter;
    /**
     * Holds the last page result received; its hasMore and getPage drive paging. It is null until
     * a load completes, and it is reset to null when the activity opens for a different filter.
     */
    private static Players mCurrentPlayers;
    /**
     * Static and handed to the adapter by reference, so rows survive across instances. The list is
     * cleared when a page-1 result arrives or when the activity opens with another filter.
     */
    private static List<Player> mPlayerList = new ArrayList<Player>();
    
    /**
     * getPlayers writes these three ids and populateFilters reads them to restore the spinner
     * positions when the activity reopens from cache.
     */
    private static String mCurrentFilterView = ""; // store current selected 
                                                   // view filter value
    private static String mCurrentFilterPrice = "";// store current selected 
                                                   // price filter value
    private static String mCurrentFilterSort = ""; // store current selected 
                                                   // order filter value

    private static String mFilter = "";
    /**
     * Stays 0 when the extra is missing, because the read in onCreate swallows any exception.
     */
    private  int mPlayerIndex;
    AsyncTaskManager mAsyncTaskManager;
    
    /**
     * Together these flags make onFilterSelected ignore its first two calls. The third call either
     * clears mFromCache or loads page 1, which is how the first list load happens.
     */
    private boolean mFirstTime = true;
    private boolean mFirstTime1 = true;
    /**
     * True when the activity reopened for the same filter with rows already cached. The selection
     * callback that would otherwise reload consumes this flag instead.
     */
    private boolean mFromCache = false;
    /**
     * Stops onScroll from requesting another page while one is pending. onTaskComplete resets it
     * whatever the outcome.
     */
    private boolean mLoadingNextPage = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this call comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The manager reports finished tasks back to this activity's onTaskComplete.
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        
        setContentView(R.layout.pick_player_layout);
        
        mPlayersListView = (ListView) findViewById(R.id.list);
        mFilterView = (Spinner) findViewById(R.id.spinner_team_filter);
        mFilterPrice = (Spinner) findViewById(R.id.spinner_score_filter);
        mFilterSort = (Spinner) findViewById(R.id.spinner_sort_filter);
        
        //handler_items_loaded
        mClient.addOnDataLoadedListener(this);

        // All three spinners share one listener, so changing any filter restarts the list at page
        // 1.
        mFilterView.setOnItemSelectedListener(onFilterSelected);
        mFilterPrice.setOnItemSelectedListener(onFilterSelected);
        mFilterSort.setOnItemSelectedListener(onFilterSelected);

        // The adapter wraps the static list directly, so rows update by changing mPlayerList and
        // then calling notifyDataSetChanged.
        mAdapter = new PlayersAdapter(this, R.layout.player_item, mPlayerList);
        mPlayersListView.setAdapter(mAdapter);
        
        // Restores the sort labels from the cached page so reused rows show them before any new
        // load.
        if(mCurrentPlayers != null){
            mAdapter.setSortAbbr(mCurrentPlayers.getSortAbbr());
            mAdapter.setSortPostFix(mCurrentPlayers.getSortPostfix());
        }
        
        mPlayersListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // Loads the next page once the last row is visible. For example, with 20
                        // rows, first visible 12 and 8 visible, 12 + 8 >= 20 holds. This needs an
                        // earlier page result that reports more pages.
                        boolean needload = mCurrentPlayers != null
                                && !mLoadingNextPage
                                && mCurrentPlayers.hasMore()
                                && (firstVisibleItem + visibleItemCount >= totalItemCount);
                        if (needload) {
                            mLoadingNextPage = true;
                            getPlayers(mCurrentPlayers.getPage() + 1);
                        }
                    }
                });
        
        mPlayersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, 
                                    int position,
                                    long id) {
                final Player p = (Player) parent
                        .getItemAtPosition(position);

                try {
                    // Only the branch matching the position filter runs. If its add method returns
                    // false the activity stays open, and a filter matching none of the four names
                    // makes the click do nothing.
                    if ("Defender".equalsIgnoreCase(mFilter)) {
                        if (mClient.getTeam().addDefender(getBaseContext(), p,
                                mPlayerIndex)) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                    if ("Goalkeeper".equalsIgnoreCase(mFilter)) {
                        if (mClient.getTeam().addGoalkeeper(getBaseContext(),
                                p, mPlayerIndex)) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                    if ("Midfielder".equalsIgnoreCase(mFilter)) {
                        if (mClient.getTeam().addMidfielder(getBaseContext(),
                                p, mPlayerIndex)) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                    if ("Forward".equalsIgnoreCase(mFilter)) {
                        if (mClient.getTeam().addForward(getBaseContext(), p,
                                mPlayerIndex)) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                } catch (EplException e) {
                    // An EplException from an add method is shown in a dialog with its own
                    // message, and the activity stays open.
                    e.printStackTrace();
                    Builder builder = new AlertDialog.Builder(
                            PickPlayerActivity.this);

                    AlertDialog dialog = builder
                            .setMessage(e.getMessage())
                            .setNeutralButton(
                                    mClient.translate(getResources().getString(
                                            R.string.ok)),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();

                    dialog.show();
                }
            }
        });
        String filter  = "";
        try{
            // If the intent has no extras, the exception is swallowed and the filter stays "".
            filter = getIntent().getExtras().getString(EXTRA_FILTER);
            if(!TextUtils.isEmpty(filter)){
                setTitle("Pick a "+ filter);
            }
        }catch(Exception e){}
        
        // Cached rows are reused only when the position matches the previous one and rows exist.
        // Otherwise rows and page are dropped so paging restarts. For example, reopening
        // "Defender" after defenders loaded keeps them, but opening "Forward" clears them.
        if(TextUtils.equals(mFilter, filter) && mPlayerList.size() > 0){
            mFromCache = true;
        }else{
            mPlayerList.clear();
            mCurrentPlayers = null;
        }
        
        // Assigned only after the comparison above, which needs the previous value.
        mFilter = filter;
        try{
            mPlayerIndex = getIntent().getExtras().getInt(EXTRA_PLAYER_INDEX);
        }catch(Exception e){}
        
        // populateFilters reads mFromCache, so it must run after mFromCache is decided.
        populateFilters();
        updateTeamInfo();

        TextView pick_info = (TextView) findViewById(R.id.pick_info);
        // Fills the pick hint with the configured maximum number of players allowed from one team.
        pick_info.setText(CytaLixClient.format(Locale.US, getResources()
                .getString(R.string.pick_team_max_limit), mClient.getConfiguration()
                .getRegisterConfig().getMaxFromOneTeam()));
    }

    @Override
    protected void onDestroy() {
        mClient.removeOnDataLoadedListener(this);
        super.onDestroy();
    }

    OnItemSelectedListener onFilterSelected = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            
            if(mFirstTime){
                mFirstTime = false;
            }else if(mFirstTime1){
                mFirstTime1 = false;
            }else if(mFromCache){
                mFromCache = false;
            }else{
                // A filter change always starts again at page 1. Old rows stay visible until
                // onTaskComplete clears them on the page-1 result.
                int page = 1;
                getPlayers(page);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    private void populateFilters() {
        // Returns without touching the spinners if the filters have not loaded yet;
        // onPlayerFiltersLoaded calls this method again when they arrive.
        if (mClient.getPlayerFilter() == null) {
            return;
        }
        FilterAdapter mAdapterView = new FilterAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, mClient
                        .getPlayerFilter().getView());
        mFilterView.setAdapter(mAdapterView);

        FilterAdapter mAdapterMaxPrice = new FilterAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, mClient
                        .getPlayerFilter().getMaxPrice());
        mFilterPrice.setAdapter(mAdapterMaxPrice);

        FilterAdapter mAdapterSort = new FilterAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, mClient
                        .getPlayerFilter().getSort());
        mFilterSort.setAdapter(mAdapterSort);
        
        // Restores each spinner to the item whose id matches the stored one. If no id matches,
        // that spinner keeps its default selection.
        if(mFromCache){
            //select previously selected item
            FilterItem fi;
            for(int i=0,s=mClient.getPlayerFilter().getView().size();i<s;i++){
                fi = (FilterItem) mClient.getPlayerFilter().getView().get(i);
                if(fi.getId().equals(mCurrentFilterView)){
                    mFilterView.setSelection(i);
                    break;
                }
            }
            for(int i=0,s=mClient.getPlayerFilter().getSort().size();i<s;i++){
                fi = (FilterItem) mClient.getPlayerFilter().getSort().get(i);
                if(fi.getId().equals(mCurrentFilterSort)){
                    mFilterSort.setSelection(i);
                    break;
                }
            }
            for(int i=0,s=mClient.getPlayerFilter().getMaxPrice().size();i<s;i++){
                fi = (FilterItem) mClient.getPlayerFilter().getMaxPrice().get(i);
                if(fi.getId().equals(mCurrentFilterPrice)){
                    mFilterPrice.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onPlayerFiltersLoaded() {
        // Hops to the UI thread because populateFilters touches views.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                populateFilters();
            }
        });
    }

    @Override
    public void onFixturesLoaded() {
    }

    protected void updateTeamInfo() {
        TextView team_info = (TextView) findViewById(R.id.team_info);

        // Remaining budget is the start bank minus the team's total price; for example, a bank of
        // 100 with players worth 85 leaves 15. The current player count and the maximum number of
        // positions follow it.
        team_info.setText(CytaLixClient.format(Locale.US, getResources()
                .getString(R.string.pick_team_budjet),
                mClient.getConfiguration().getRegisterConfig().getStartBank()
                        - mClient.getTeam().getTotalPrice(), mClient.getTeam()
                        .getCount(), mClient.getConfiguration()
                        .getRegisterConfig().getMaxPositions().getCount()));
    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        // Reset first so that cancelled or failed loads still let scrolling request a page again.
        mLoadingNextPage = false;
        
        if (task == null) {
            return;
        }
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        Object result = null;
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result means success and the players are read from the task. A non-null result is
        // treated as an Exception whose translated message is shown.
        if (result == null) {
            if (task instanceof WidgetsGetPlayersTask) {
                WidgetsGetPlayersTask gptask = (WidgetsGetPlayersTask) task;
                mCurrentPlayers = gptask.getPlayers();
                mAdapter.setSortPostFix(mCurrentPlayers.getSortPostfix());
                mAdapter.setSortAbbr(mCurrentPlayers.getSortAbbr());
                // A page-1 result replaces the list and later pages append to it.
                if (mCurrentPlayers.getPage() == 1) {
                    mPlayerList.clear();
                }
                mPlayerList.addAll(gptask.getPlayers().getItems());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            Exception ex = (Exception) result;

            Builder builder = new AlertDialog.Builder(this);

            AlertDialog dialog = builder
                    .setMessage(mClient.translate(ex.getMessage()))
                    .setNeutralButton(
                            mClient.translate(getResources().getString(
                                    R.string.ok)),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create();

            dialog.show();
        }

    }

    protected void getPlayers(int page) {
        // The chosen ids are stored before the request so a later cached reopen can restore the
        // spinners.
        FilterItem price_filter = (FilterItem) mFilterPrice.getSelectedItem();
        FilterItem view_filter = (FilterItem) mFilterView.getSelectedItem();
        FilterItem sort_filter = (FilterItem) mFilterSort.getSelectedItem();
        
        if(view_filter != null){
            mCurrentFilterView = view_filter.getId();
        }
        
        if(price_filter != null){
            mCurrentFilterPrice = price_filter.getId();
        }
        
        if(sort_filter != null){
            mCurrentFilterSort = sort_filter.getId();
        }

        // The filter array holds the position name first, then the view id; each is added only if
        // it is non-empty. For example, "Defender" with view id "x" gives ["Defender", "x"].
        List<String> filters = new ArrayList<String>();
        if (!TextUtils.isEmpty(mFilter)) {
            filters.add(mFilter);
        }
        if (!TextUtils.isEmpty(view_filter.getId())) {
            filters.add(view_filter.getId());
        }

        WidgetsGetPlayersTask task = new WidgetsGetPlayersTask(PickPlayerActivity.this, "",
                sort_filter.getId(), price_filter.getId(),
                filters.toArray(new String[filters.size()]), page);
        // The manager reports this task's completion to onTaskComplete, registered in onCreate.
        mAsyncTaskManager.setupTask(task);
    }
}
