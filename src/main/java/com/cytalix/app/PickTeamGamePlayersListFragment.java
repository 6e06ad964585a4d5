/*
 * Shows the game team as two lists, field and bench, built from the shared client's team by
 * populatePlayers when the view is created and again when the activity reports the team loaded.
 * Tapping a player starts a change: every other row is either dimmed or marked swappable, based on
 * positions and the configured minimum counts. Swappable rows get a listener that asks the client
 * to swap the two players. finishChange ends every change path by restoring the default listener
 * on all rows and hiding the overlay; the back key and selecting page 1 of the parent pager also
 * call it. After a swap or a captain pick, the parent fragment is told its list needs updating.
 */
package com.cytalix.app;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.team.Team;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerListItemLayout;

public class PickTeamGamePlayersListFragment extends Fragment implements PickTeamGameActivity.OnDataLoadedListener{

    LayoutInflater mInflater;

    /**
     * Holds the field rows, with plain LinearLayout dividers between them, which is why every loop
     * over its children checks for PlayerListItemLayout first.
     */
    private ViewGroup mField;
    /**
     * Holds the bench rows, with dividers laid out the same way as in mField.
     */
    private ViewGroup mBench;
    /**
     * Overlay that is visible only while a change is in progress; the back key handler reads its
     * visibility to decide whether there is a change to cancel.
     */
    View mBlackScreenBench;

    /**
     * Shared client that supplies the game team and the configured minimum positions, and applies
     * the swaps.
     */
    CytaLixClient mClient;

    /**
     * Parent pager found in onAttach; kept so onDetach can remove mPageListener from it.
     */
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mPageListener;

    /**
     * Default listener for every row: the first tap on a row starts a change, and a tap on the row
     * already changing cancels it.
     */
    View.OnClickListener onPlayerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PlayerListItemLayout pv = (PlayerListItemLayout) v;
            // A row is marked changing only at the end of this listener, so this branch is the
            // second tap on the selected row.
            if (pv.isChanging()) {
                finishChange();
            } else {
                // Each flag is true when that field position count equals its configured minimum.
                // Moving that position off the field for a different position would then drop it
                // below the minimum. Example: minimum defenders 3 with 3 defenders on the field
                // sets min_def.
                boolean min_mid = false;
                boolean min_def = false;
                boolean min_for = false;
                if (mClient.getGameTeam().getPlayers().getField().getMidfielders().size() ==
                        mClient.getConfiguration().getRegisterConfig().getMinPositions().getMidfielder()) {
                    min_mid = true;
                }
                if (mClient.getGameTeam().getPlayers().getField().getDefenders().size() ==
                        mClient.getConfiguration().getRegisterConfig().getMinPositions().getDefender()) {
                    min_def = true;
                }
                if (mClient.getGameTeam().getPlayers().getField().getForwards().size() ==
                        mClient.getConfiguration().getRegisterConfig().getMinPositions().getForward()) {
                    min_for = true;
                }
                // Field tap: the partner must come from the bench. Bench tap: the partner can be a
                // field player or another bench player.
                if (pv.getParent().equals(mField)) {
                    //choose bench player for changing
                    for (int i = 0; i < mField.getChildCount(); i++) {
                        View lv = mField.getChildAt(i);
                        if (lv instanceof PlayerListItemLayout) {
                            final PlayerListItemLayout tv = (PlayerListItemLayout) lv;
                            if (!tv.getPlayer().equals(pv.getPlayer())) {
                                tv.setBlack(true);
                            }
                        }
                    }
                    // Captures pv, so the swap pairs the selected field player with whichever
                    // bench row is tapped. finishChange then puts the default listener back on
                    // every row.
                    View.OnClickListener onBenchToChangeClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Player fieldPlayer = pv.getPlayer();
                            Player benchPlayer = ((PlayerListItemLayout) v).getPlayer();
                            mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
                            finishChange();
                            ((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdateList(true);
                        }
                    };
                    for (int i = 0; i < mBench.getChildCount(); i++) {
                        View lv = mBench.getChildAt(i);
                        if (lv instanceof PlayerListItemLayout) {
                            final PlayerListItemLayout tv = (PlayerListItemLayout) lv;
                            // A goalkeeper only swaps with a goalkeeper; an outfield player never
                            // swaps with a goalkeeper.
                            if (pv.getPlayer().isGoalkeeper()) {
                                if (tv.getPlayer().isGoalkeeper()) {
                                    tv.setToChange(true);
                                    tv.setOnClickListener(onBenchToChangeClickListener);
                                } else {
                                    tv.setBlack(true);
                                }
                            } else if (pv.getPlayer().isDefender()) {
                                // With min_def set, only bench defenders stay swappable, so the
                                // field keeps its defender count. With min_def unset, any outfield
                                // bench player is offered.
                                if (tv.getPlayer().isGoalkeeper() || (!tv.getPlayer().isDefender() && min_def)) {
                                    tv.setBlack(true);
                                } else {
                                    tv.setToChange(true);
                                    tv.setOnClickListener(onBenchToChangeClickListener);
                                }
                            } else if (pv.getPlayer().isMidfielder()) {
                                if (tv.getPlayer().isGoalkeeper() || (!tv.getPlayer().isMidfielder() && min_mid)) {
                                    tv.setBlack(true);
                                } else {
                                    tv.setToChange(true);
                                    tv.setOnClickListener(onBenchToChangeClickListener);
                                }
                            } else if (pv.getPlayer().isForward()) {
                                if (tv.getPlayer().isGoalkeeper() || (!tv.getPlayer().isForward() && min_for)) {
                                    tv.setBlack(true);
                                } else {
                                    tv.setToChange(true);
                                    tv.setOnClickListener(onBenchToChangeClickListener);
                                }
                            }
                        }
                    }
                } else if (pv.getParent().equals(mBench)) {
                    //choose field player for changing
                    View.OnClickListener onFieldToChangeClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Player benchPlayer = pv.getPlayer();
                            Player fieldPlayer = ((PlayerListItemLayout) v).getPlayer();
                            mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
                            finishChange();
                            ((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdateList(true);
                        }
                    };
                    // Reorders two bench players through the client instead of moving anyone onto
                    // the field.
                    View.OnClickListener onBenchToChangeClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Player benchPlayer1 = pv.getPlayer();
                            Player benchPlayer2 = ((PlayerListItemLayout) v).getPlayer();
                            mClient.swapPlayersBenchBench(benchPlayer1, benchPlayer2);
                            finishChange();
                            ((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdateList(true);
                        }
                    };
                    for (int i = 0; i < mField.getChildCount(); i++) {
                        View lv = mField.getChildAt(i);
                        if (lv instanceof PlayerListItemLayout) {
                            final PlayerListItemLayout tv = (PlayerListItemLayout) lv;
                            if (pv.getPlayer().isGoalkeeper()) {
                                if (tv.getPlayer().isGoalkeeper()) {
                                    tv.setToChange(true);
                                    tv.setOnClickListener(onFieldToChangeClickListener);
                                } else {
                                    tv.setBlack(true);
                                }
                            } else if (pv.getPlayer().isDefender()) {
                                // A bench defender can replace a field defender at any time. It
                                // can replace a midfielder or forward only if that position is
                                // above its minimum. Example: 4 midfielders with a minimum of 4
                                // sets min_mid, so field midfielders are dimmed while field
                                // forwards stay swappable unless min_for is set.
                                if (!tv.getPlayer().isGoalkeeper() && (tv.getPlayer().isDefender()
                                        || ((tv.getPlayer().isMidfielder() && !min_mid) || (tv.getPlayer().isForward() && !min_for)))) {
                                    tv.setToChange(true);
                                    tv.setOnClickListener(onFieldToChangeClickListener);
                                } else {
                                    tv.setBlack(true);
                                }
                            } else if (pv.getPlayer().isMidfielder()) {
                                // Same rule for a bench midfielder: field midfielders are always
                                // offered, defenders only without min_def, forwards only without
                                // min_for.
                                if (!tv.getPlayer().isGoalkeeper() && (tv.getPlayer().isMidfielder()
                                        || ((tv.getPlayer().isDefender() && !min_def) || (tv.getPlayer().isForward() && !min_for)))) {
                                    tv.setToChange(true);
                                    tv.setOnClickListener(onFieldToChangeClickListener);
                                } else {
                                    tv.setBlack(true);
                                }
                            } else if (pv.getPlayer().isForward()) {
                                // Same rule for a bench forward: field forwards are always
                                // offered, midfielders only without min_mid, defenders only
                                // without min_def.
                                if (!tv.getPlayer().isGoalkeeper() && (tv.getPlayer().isForward()
                                        || ((tv.getPlayer().isMidfielder() && !min_mid) || (tv.getPlayer().isDefender() && !min_def)))) {
                                    tv.setToChange(true);
                                    tv.setOnClickListener(onFieldToChangeClickListener);
                                } else {
                                    tv.setBlack(true);
                                }
                            }
                        }
                    }
                    for (int i = 0; i < mBench.getChildCount(); i++) {
                        View lv = mBench.getChildAt(i);
                        // The selected bench row is skipped so it keeps the default listener.
                        // Bench reordering is allowed only between outfield players; a goalkeeper
                        // on either side dims the row.
                        if (lv instanceof PlayerListItemLayout && lv != pv) {
                            final PlayerListItemLayout tv = (PlayerListItemLayout) lv;
                            if (pv.getPlayer().isGoalkeeper() || tv.getPlayer().isGoalkeeper()) {
                                tv.setBlack(true);
                            } else {
                                tv.setToChange(true);
                                tv.setOnClickListener(onBenchToChangeClickListener);
                            }
                        }
                    }
                }
                // The selected row stays undimmed and is flagged as changing, so its next tap
                // reaches the cancel branch above.
                pv.setBlack(false);
                pv.setChanging(true);
                mBlackScreenBench.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Clears the captain flag on every other field row and sets it on the tapped row, so the field
     * ends with one captain. Bench rows are not touched. Rows are compared by player id.
     */
    View.OnClickListener onCaptainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PlayerListItemLayout pv = (PlayerListItemLayout) v;
            for (int i = 0; i < mField.getChildCount(); i++) {
                View lv = mField.getChildAt(i);
                if (lv instanceof PlayerListItemLayout) {
                    final PlayerListItemLayout tv = (PlayerListItemLayout) lv;
                    if (pv.getPlayer().getId() != tv.getPlayer().getId()) {
                        tv.getPlayer().setCaptain(false);
                        tv.updateView();
                    }
                }
            }
            pv.getPlayer().setCaptain(true);
            pv.updateView();
            // Resets any change mode that was active when the captain was picked.
            finishChange();
            ((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdateList(true);
        }
    };

    public PickTeamGamePlayersListFragment() {
        mClient = CytaLixClient.getInstance(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated with no parent. The three lookups below assume the layout provides field, bench
        // and black_screen_bench.
        View root = inflater.inflate(R.layout.pick_team_game_players_list, null);
        mField = (ViewGroup) root.findViewById(R.id.field);
        mBench = (ViewGroup) root.findViewById(R.id.bench);
        mBlackScreenBench = root.findViewById(R.id.black_screen_bench);
        // Back is consumed only while the overlay shows a change in progress; otherwise it returns
        // false and the key passes on.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (mBlackScreenBench.getVisibility() == View.VISIBLE)) {
                    finishChange();
                    handled = true;
                }
                return handled;
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populatePlayers();
    }

    /**
     * Synchronized because it is reached from both onViewCreated and onTeamLoaded. If the client
     * has no game team yet, the existing rows are left as they are.
     */
    private synchronized void populatePlayers() {
        Team team = mClient.getGameTeam();
        if(team!=null){
            // Rebuilding discards any change in progress, so the overlay is hidden with it.
            mBlackScreenBench.setVisibility(View.GONE);
            mField.removeAllViews();
            mBench.removeAllViews();
            // The first field goalkeeper has no divider above it; every later row of any position
            // gets one. If there are no goalkeepers, the list starts with a divider.
            boolean first = true;
            for (Player player : team.getPlayers().getField().getGoalkeepers()) {
                if(first) {
                    //GoalKeeper
                    first=false;
                } else {
                    LinearLayout div = new LinearLayout(getContext());
                    // Divider is 1dp converted to pixels for the screen density and rounded; for
                    // example, density 2.0 gives 2px. Alpha is (int)(255 * 0.2f) = 51.
                    div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                    div.setBackgroundColor(Color.argb((int)(255 * 0.2f), 115, 163, 187));
                    mField.addView(div);
                }
                View view = getPlayerView(player, false);
                mField.addView(view);
            }
            // Field order is goalkeepers, defenders, midfielders, forwards, matching the position
            // groups the change rules read.
            for (Player player : team.getPlayers().getField().getDefenders()) {
                LinearLayout div = new LinearLayout(getContext());
                div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                div.setBackgroundColor(Color.argb((int)(255 * 0.2f), 115, 163, 187));
                mField.addView(div);
                View view = getPlayerView(player, false);
                mField.addView(view);
            }
            for (Player player : team.getPlayers().getField().getMidfielders()) {
                LinearLayout div = new LinearLayout(getContext());
                div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                div.setBackgroundColor(Color.argb((int)(255 * 0.2f), 115, 163, 187));
                mField.addView(div);
                View view = getPlayerView(player, false);
                mField.addView(view);
            }
            for (Player player : team.getPlayers().getField().getForwards()) {
                LinearLayout div = new LinearLayout(getContext());
                div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                div.setBackgroundColor(Color.argb((int)(255 * 0.2f), 115, 163, 187));
                mField.addView(div);
                View view = getPlayerView(player, false);
                mField.addView(view);
            }

            // Same divider rule on the bench: bench goalkeepers come first, then the first, second
            // and third bench groups.
            boolean first1=true;
            for (Player player : team.getPlayers().getBench().getGoalkeepers()) {
                if(first1){
                    //no divider before the first bench player
                    first1=false;
                } else {
                    LinearLayout div = new LinearLayout(getContext());
                    div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                    div.setBackgroundColor(Color.argb((int)(255 * 0.2f), 115, 163, 187));
                    mBench.addView(div);
                }
                View view = getPlayerView(player, true);
                mBench.addView(view);
            }
            for (Player player : team.getPlayers().getBench().getFirst()) {
                LinearLayout div = new LinearLayout(getContext());
                div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                div.setBackgroundColor(Color.argb((int)(255 * 0.2f), 115, 163, 187));
                mBench.addView(div);
                View view = getPlayerView(player, true);
                mBench.addView(view);
            }
            for (Player player : team.getPlayers().getBench().getSecond()) {
                LinearLayout div = new LinearLayout(getContext());
                div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                div.setBackgroundColor(Color.argb((int)(255 * 0.2f), 115, 163, 187));
                mBench.addView(div);
                View view = getPlayerView(player, true);
                mBench.addView(view);
            }
            for (Player player : team.getPlayers().getBench().getThird()) {
                LinearLayout div = new LinearLayout(getContext());
                div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                div.setBackgroundColor(Color.argb((int)(255 * 0.2f), 115, 163, 187));
                mBench.addView(div);
                View view = getPlayerView(player, true);
                mBench.addView(view);
            }
        }
    }

    /**
     * Common exit for every change path: swap, captain pick, repeat tap, back key and pager
     * selection. It replaces any swap listener with onPlayerClickListener, so a stale swap cannot
     * run on a later tap.
     */
    private void finishChange() {
        for (int i = 0; i < mField.getChildCount(); i++) {
            View lv = mField.getChildAt(i);
            if(lv instanceof PlayerListItemLayout) {
                final PlayerListItemLayout tv = (PlayerListItemLayout) lv;
                tv.setBlack(false);
                tv.setChanging(false);
                tv.setToChange(false);
                // Redraws the row after its black, changing and toChange flags are cleared.
                tv.updateView();
                tv.setOnClickListener(onPlayerClickListener);
            }
        }
        for (int i = 0; i < mBench.getChildCount(); i++) {
            View lv = mBench.getChildAt(i);
            if(lv instanceof PlayerListItemLayout) {
                final PlayerListItemLayout tv = (PlayerListItemLayout) lv;
                tv.setBlack(false);
                tv.setChanging(false);
                tv.setToChange(false);
                tv.updateView();
                tv.setOnClickListener(onPlayerClickListener);
            }
        }
        mBlackScreenBench.setVisibility(View.GONE);
    }

    /**
     * Inflates one player_item row with no parent so the caller can add it to either list. The
     * bench flag is stored on the row.
     */
    public View getPlayerView(Player item, boolean bench) {
        PlayerListItemLayout view = (PlayerListItemLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.player_item, null);
        view.setPlayer(item);
        view.setBench(bench);
        view.setOnClickListener(onPlayerClickListener);
        view.setOnCaptainClickListener(onCaptainClickListener);
        return view;
    }

    @Override
    public void onFixturesLoaded() {

    }

    /**
     * Rebuilds both lists from the client's current game team.
     */
    @Override
    public void onTeamLoaded() {
        populatePlayers();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //cancel any pending change shortly after page 1 of the parent pager is selected
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The pager is looked up in the parent's view at attach time. If the parent or its view is
        // missing then, no listener is registered and page changes never cancel a change.
        if (getParentFragment()!=null && getParentFragment().getView()!=null) {
            ViewPager vp = (ViewPager) getParentFragment().getView().findViewById(R.id.content);
            mPager = vp;
            mPageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Sleeps 100 ms on a background thread so the UI thread is not blocked.
                    // onPostExecute then calls finishChange back on the UI thread.
                    AsyncTask task = new AsyncTask() {
                        @Override
                        protected void onPostExecute(Object o) {
                            finishChange();
                        }
                        @Override
                        protected Object doInBackground(Object[] params) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    };
                    // A new task is created on every page selection, but it runs only for position
                    // 1. It uses the thread pool so it does not queue behind other serial
                    // AsyncTasks.
                    if (position == 1) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            vp.addOnPageChangeListener(mPageListener);
        }
    }

    @Override
    public void onDetach() {
        // Removing the listener stops a detached fragment's finishChange from being reached
        // through the pager. Clearing both fields lets a later attach register a new listener.
        if (mPager != null && mPageListener != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = null;
        mPageListener = null;
        super.onDetach();
    }
}
