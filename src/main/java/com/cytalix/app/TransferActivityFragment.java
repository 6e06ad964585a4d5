/*
 * Shows the user's squad for the transfer screen and lets them mark players for sale, buy one-off
 * boosts and review fixtures before submitting. onCreateView binds the views and the two boost
 * dialogs, onViewCreated loads the team and fixtures, and onStart or a finished TeamPickTeamTask
 * rebuilds the player rows through populatePlayers, which also resets all pending changes. Tapping
 * a player copies it onto the popup screen and opens a delete/info popup; deleting adds the player
 * to the team's deleted list, adjusts the budget and counts free or paid transfers. The submit
 * action then routes to a confirm screen or to player picking, depending on whether any players
 * were deleted.
 */
package com.cytalix.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.TeamPickTeamTask;
import com.cytalix.app.async.WidgetsGetFixturesTask;
import com.cytalix.app.async.WidgetsMatchDetailsTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.team.Team;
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
import java.util.Locale;

@SuppressLint("ValidFragment")
public class TransferActivityFragment extends BaseFragment implements OnTaskCompleteListener, GameActivity.OnPopuMustBeRemovedListener {

    /**
     * Runs TeamPickTeamTask instances and reports each finished task back to onTaskComplete on
     * this fragment.
     */
    AsyncTaskManager mAsyncTaskManager;

    private TextView mMatchweek;
    private TextView mFT;
    private TextView mTL;
    private TextView mBudget;
    private TextView mET;
    private TextView mCoins;
    /**
     * Running cost of everything bought on this screen so far: boost prices plus one transfer
     * price per paid extra transfer. It is reset to zero by populatePlayers.
     */
    private double mPrice = 0d;
    /**
     * Budget as currently shown: the server budget plus the price of every player marked deleted,
     * plus any bought budget increase.
     */
    private double mTeamBudget = 0d;
    /**
     * Number of paid transfers beyond the free allowance; it rises on each confirmed paid deletion
     * and falls when a paid deletion is undone.
     */
    private int mExtraTransfers = 0;
    /**
     * Local flags for boosts bought in this session; they are combined with the server's team
     * status flags, so a boost counts as used if either side says so.
     */
    private boolean mTeamLimitEdgeUsed = false;
    private boolean mTeamBudgetEdgeUsed = false;
    private View mPlusBudget;
    private View mPlusTL;
    /**
     * Overlay that holds the temporary copy of a tapped player; clicking it removes the copy and
     * restores the original view.
     */
    private ViewGroup mPopupScreen;
    private ViewGroup mGoalkeepers;
    private ViewGroup mDefenders;
    private ViewGroup mMidfielders;
    private ViewGroup mForwards;
    LayoutInflater mInflater;
    /**
     * Container rebuilt by populateFixtures with headers, dividers and one row per game.
     */
    private ViewGroup mFixturesLayout;

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.transfers_title);
    }

    /**
     * Set Extra Transfers
     * @param extraTransfers
     */
    public void setExtraTransfers(int extraTransfers) {
        mExtraTransfers = extraTransfers;
        // Zero is shown as "-", so the label never reads "0".
        mET.setText(mExtraTransfers != 0 ? Integer.toString(mExtraTransfers) : "-");
    }

    /**
     * Set free transfers and infinite symbol.
     * @param freeTransfers
     */
    public void setFreeTransfers(int freeTransfers) {
        // 15 free transfers means unlimited
        if(freeTransfers == 15) {
            mFT.setText(R.string.infin);
        } else {
            mFT.setText(Integer.toString(freeTransfers));
        }
    }

    /**
     * Shows the per-club player limit, raised by one when the limit boost is used either on the
     * server or locally; for example, a configured maximum of 3 is shown as 4 after the boost.
     */
    public void updateTeamLimit() {
        int addBonus = 0;
        if(mClient.getTeamStatus().isTeamLimitEdgeUsed() || mTeamLimitEdgeUsed) addBonus = 1;
        int tl = mClient.getConfiguration().getRegisterConfig().getMaxFromOneTeam() + addBonus;
        mTL.setText(EPLFormat.formatDecimal(tl));
    }

    /**
     * Each plus button is shown only while its boost is unused both locally and on the server, so
     * a boost can be bought at most once per team state.
     */
    private void updateEdgeButtons() {
        if( (!mTeamBudgetEdgeUsed) && (!mClient.getTeamStatus().isBudgetEdgeUsed()) ) {
            mPlusBudget.setVisibility(View.VISIBLE);
        } else {
            mPlusBudget.setVisibility(View.GONE);
        }

        if( (!mTeamLimitEdgeUsed) && (!mClient.getTeamStatus().isTeamLimitEdgeUsed()) ) {
            mPlusTL.setVisibility(View.VISIBLE);
        } else {
            mPlusTL.setVisibility(View.GONE);
        }
    }

    /**
     * A positive cost is shown with a leading minus sign, for example 1.5 is shown as "-1.5"; zero
     * or a negative value is shown without it.
     */
    private void setPrice(double price) {
        mPrice = price;
        if(mPrice > 0d) {
            mCoins.setText("-" + EPLFormat.formatDecimal(mPrice));
        } else {
            mCoins.setText(EPLFormat.formatDecimal(mPrice));
        }
    }

    /**
     * Stores and displays the budget; callers pass the already adjusted total rather than a delta.
     */
    public void setTeamBudget(double teamBudget) {
        this.mTeamBudget = teamBudget;
        mBudget.setText(EPLFormat.formatPrice(mTeamBudget));
    }

    @Override
    public void onPopupRemove() {
        // Clicking the overlay runs onPopupScreenClick, so an outside request to close the popup
        // goes through the same restore path as a user tap.
        mPopupScreen.performClick();
    }

    /**
     * Forwards the dirty flag to the hosting activity, which must be a BaseActivity.
     */
    public void setNeedUpdate(boolean needUpdate) {
        ((com.cytalix.app.BaseActivity)getActivity()).setNeedUpdate(needUpdate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated without a parent, so layout parameters from the root tag are not applied
        // against the container.
        View root = inflater.inflate(R.layout.transfer_layout_fragment, null);
        // Must be created before onViewCreated calls getTeam, which hands a task to this manager.
        mAsyncTaskManager = new AsyncTaskManager(getContext(), this);
        mMatchweek = (TextView) root.findViewById(R.id.matchweek);
        mFT = (TextView) root.findViewById(R.id.ft);
        mTL = (TextView) root.findViewById(R.id.tl);
        mBudget = (TextView) root.findViewById(R.id.budget);
        mET = (TextView) root.findViewById(R.id.et);
        mCoins = (TextView) root.findViewById(R.id.coins);
        mPlusBudget = root.findViewById(R.id.plus_budget);
        mPlusTL = root.findViewById(R.id.plus_tl);

        // Budget boost: the dialog shows the increase and its price, and confirming adds the price
        // to the running cost and the increase to the shown budget.
        mPlusBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view = mInflater.inflate(R.layout.alert_budjet_increase, null);
                final AlertDialog alert = new AlertDialog.Builder(getContext()).setView(view).create();
                final TextView title = (TextView) view.findViewById(R.id.title);
                final TextView text1 = (TextView) view.findViewById(R.id.text1);
                final TextView text2 = (TextView) view.findViewById(R.id.text2);
                final View btn_cancel = view.findViewById(R.id.btn_cancel);
                final View btn_confirm = view.findViewById(R.id.btn_confirm);

                title.setText(R.string.budget_increase_title);
                text1.setText(CytaLixClient.format(getString(R.string.budget_increase_message), Double.valueOf(mClient.getTeamStatus().getBudgetIncrease())));
                text2.setText(CytaLixClient.format(getString(R.string.this_will_cost_you), Double.valueOf(mClient.getTeamStatus().getEdgePrices().getBankPrice())));

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();

                        // The bank price is added to mPrice here and setPrice stores the same
                        // total again; the order matters only for the displayed text.
                        mPrice = mPrice + mClient.getTeamStatus().getEdgePrices().getBankPrice();
                        setPrice(mPrice);
                        mTeamBudgetEdgeUsed = true;
                        // The increase is added to the current shown budget, so it stacks on top
                        // of any value already freed by deleted players.
                        mTeamBudget = mTeamBudget + mClient.getTeamStatus().getBudgetIncrease();
                        setTeamBudget(mTeamBudget);
                        // Hides the plus button now that the local flag is set.
                        updateEdgeButtons();
                        setNeedUpdate(true);
                    }
                });

                alert.show();
            }
        });
        // Club limit boost: the same dialog layout is reused, showing the configured maximum plus
        // one as the new limit and the limit price as the cost.
        mPlusTL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view = mInflater.inflate(R.layout.alert_budjet_increase, null);
                final AlertDialog alert = new AlertDialog.Builder(getContext()).setView(view).create();
                final TextView title = (TextView) view.findViewById(R.id.title);
                final TextView text1 = (TextView) view.findViewById(R.id.text1);
                final TextView text2 = (TextView) view.findViewById(R.id.text2);
                final View btn_cancel = view.findViewById(R.id.btn_cancel);
                final View btn_confirm = view.findViewById(R.id.btn_confirm);

                title.setText(R.string.club_limit_increase_title);
                // The message always shows the configured maximum plus one, independent of the
                // current label.
                text1.setText(CytaLixClient.format(getString(R.string.club_limit_increase_message), mClient.getConfiguration().getRegisterConfig().getMaxFromOneTeam()+1));
                text2.setText(CytaLixClient.format(getString(R.string.this_will_cost_you), Double.valueOf(mClient.getTeamStatus().getEdgePrices().getTeamLimitPrice())));

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();

                        mPrice = mPrice + mClient.getTeamStatus().getEdgePrices().getTeamLimitPrice();
                        setPrice(mPrice);
                        // The flag must be set before updateTeamLimit, which reads it to add the
                        // extra slot.
                        mTeamLimitEdgeUsed = true;
                        updateTeamLimit();
                        updateEdgeButtons();
                        setNeedUpdate(true);
                    }
                });

                alert.show();
            }
        });

        mGoalkeepers = (ViewGroup)root.findViewById(R.id.goalkeepers);
        mDefenders = (ViewGroup)root.findViewById(R.id.defenders);
        mMidfielders = (ViewGroup)root.findViewById(R.id.midfielders);
        mForwards = (ViewGroup)root.findViewById(R.id.forwards);
        mFixturesLayout = (ViewGroup) root.findViewById(R.id.fixtures);
        //Popup screen
        mPopupScreen = (ViewGroup)root.findViewById(R.id.popup_screen);
        // Every tap on the overlay restores the hidden player view and clears the overlay.
        mPopupScreen.setOnClickListener(onPopupScreenClick);

        // Initial values come straight from the server status; populatePlayers in onStart sets
        // them again and resets pending changes.
        mTeamBudget = mClient.getTeamStatus().getTeamBudget();
        mBudget.setText(EPLFormat.formatPrice(mTeamBudget));

        // Same rule as setFreeTransfers: a value of 15 is shown with the infinity string.
        if(mClient.getTeamStatus().getFreeTransfers() == 15) {
            mFT.setText(R.string.infin);
        } else {
            mFT.setText(CytaLixClient.format("%d", mClient.getTeamStatus().getFreeTransfers()));
        }

        // Same value updateTeamLimit computes, except it looks only at the server flag because no
        // local boost exists yet.
        mTL.setText(CytaLixClient.format("%d", mClient.getConfiguration().getRegisterConfig().getMaxFromOneTeam() + ((mClient.getTeamStatus().isTeamLimitEdgeUsed()) ? 1: 0)));
        mCoins.setText(EPLFormat.formatDecimal(mPrice));

        // An empty deadline means no next matchweek, so the header shows the season-over text on a
        // faded red background instead of the matchweek and deadline.
        if(TextUtils.isEmpty(mClient.getTeamStatus().getDeadline())) {
            mMatchweek.setText(mClient.translate(getResources().getString(R.string.season_over)));
            mMatchweek.setBackgroundResource(R.color.faded_red);
        } else {
            mMatchweek.setText(CytaLixClient.format(getResources().getString(R.string.matchweek_confirm_by), mClient.getTeamStatus().getNextGameWeek(), mClient.getTeamStatus().getDeadline()));
        }

        ((GameActivity)getActivity()).setOnPopuMustBeRemovedListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result arrives in onTaskComplete, which stores the team and calls populatePlayers.
        getTeam();

        // Cached fixtures are drawn at once so the list is not empty while the fresh copy loads.
        if(mClient.getFixtures() != null) {
            populateFixtures();
        }
        // A null result means success; the fetched fixtures replace the cached ones and are drawn
        // only if the fragment is still attached, because populateFixtures needs resources and the
        // inflater.
        WidgetsGetFixturesTask task = new WidgetsGetFixturesTask(getContext(), null) {
            @Override
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);

                if(result == null) {
                    TransferActivityFragment.this.mClient.setFixtures(getFixtures());
                    if (TransferActivityFragment.this.isAdded())
                        populateFixtures();
                }
            }
        };
        // Runs on the thread pool so it does not queue behind other AsyncTasks on the serial
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        ((com.cytalix.app.BaseActivity)getActivity()).setOnActionBarActionCancelClickListener(onActionBarActionCancelClickListener);
        ((com.cytalix.app.BaseActivity)getActivity()).setOnActionBarActionSubmitClickListener(onActionBarActionSubmitClickListener);
    }

    private View.OnClickListener onPopupScreenClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            removePopupScreen();
        }
    };

    /**
     * Every child of the overlay must be a PlayerFieldItemLayout with a related view, since each
     * is cast and its original is made visible again before the overlay is emptied.
     */
    private void removePopupScreen() {
        for(int i=0; i<mPopupScreen.getChildCount(); i++) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout)mPopupScreen.getChildAt(i);
            view.getRelatedView().setVisibility(View.VISIBLE);
        }
        mPopupScreen.removeAllViews();
        mPopupScreen.setVisibility(View.GONE);
    }

    /**
     * Synchronized on the fragment so the cached draw and the refreshed draw cannot interleave;
     * the container is cleared first, so repeated calls rebuild the list rather than append to it.
     */
    private synchronized void populateFixtures() {
        Fixtures fixtures = mClient.getFixtures();
        if(fixtures != null) {
            mFixturesLayout.removeAllViews();
            // main header
            View main_header = mInflater.inflate(R.layout.game_week_header, null);
            TextView mh = (TextView)main_header.findViewById(R.id.text);
            mh.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_matchweek), fixtures.getGameWeek()));
            mFixturesLayout.addView(main_header);
            for(GameWeek game_week : fixtures.getGames()) {
                // game week header
                View game_week_header = mInflater.inflate(R.layout.fixture_header, null);
                TextView t = (TextView) game_week_header.findViewById(R.id.text);
                String date = game_week.getDate();
                // Only the text after the first slash is kept and trimmed, for example "A / B"
                // becomes "B"; a date without a slash is shown unchanged.
                if (date.contains("/")) {
                    date = date.split("/")[1].trim();
                }
                t.setText(date);
                mFixturesLayout.addView(game_week_header);
                // A one-pixel-high divider (one dip, rounded) is added before every game except
                // the first of each week.
                boolean first = true;
                for(final Game game : game_week.getGames()) {
                    if(first) {
                        first = false;
                    } else {
                        LinearLayout div = new LinearLayout(getContext());
                        div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                        div.setBackgroundColor(Color.rgb(202, 228, 244));
                        mFixturesLayout.addView(div);
                    }
                    final View game_view = mInflater.inflate(R.layout.game_item, null);
                    TextView home_name = (TextView) game_view.findViewById(R.id.home_name);
                    TextView away_name = (TextView) game_view.findViewById(R.id.away_name);
                    ImageView home_shirt = (ImageView) game_view.findViewById(R.id.home_shirt);
                    ImageView away_shirt = (ImageView) game_view.findViewById(R.id.away_shirt);
                    TextView time = (TextView) game_view.findViewById(R.id.time);
                    final View match_details = game_view.findViewById(R.id.match_details);
                    // Only games with a home score get a click handler, so games that have not
                    // started cannot open details.
                    if (!TextUtils.isEmpty(game.getHomeScore())) {
                        game_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap on an open game does nothing; a tap on a closed one first
                                // hides the details panel of every LinearLayout sibling, so at
                                // most one panel is open.
                                if (match_details.getVisibility() != View.VISIBLE) {
                                    ViewGroup parent = (ViewGroup) game_view.getParent();
                                    for (int i = 0; i < parent.getChildCount(); i++) {
                                        View ch = parent.getChildAt(i);
                                        if (ch instanceof LinearLayout) {
                                            View md = ch.findViewById(R.id.match_details);
                                            if (md != null) {
                                                md.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    // Details are cached on the Game after the first fetch, so
                                    // later taps draw them without a network call.
                                    if (game.getMatchDetails() != null) {
                                        populateMatchDetails(game_view, game.getMatchDetails());
                                    } else {
                                        new WidgetsMatchDetailsTask(getContext(), game.getId()) {
                                            @Override
                                            protected void onPostExecute(Exception e) {
                                                super.onPostExecute(e);
                                                if (e == null) {
                                                    game.setMatchDetails(getMatchDetails());
                                                    // The task may finish after the fragment is
                                                    // detached; drawing is skipped then, but the details
                                                    // are still cached on the game.
                                                    if (TransferActivityFragment.this.isAdded())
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
                    // Fixed to Locale.US so the 24-hour time uses ASCII digits on every device
                    // locale.
                    DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                    // Postponed games show a red label, PreMatch games show the kick-off time, and
                    // any other period shows the score as "home:away" in a medium weight.
                    if ("Postponed".equals(game.getPeriod())) {
                        time.setTextColor(getResources().getColor(R.color.faded_red));
                        time.setText(R.string.period_postponed);
                    } else if ("PreMatch".equals(game.getPeriod())) {
                        time.setText(formatter.format(game.getMatchDate()));
                    } else {
                        time.setText(CytaLixClient.format("%s:%s", game.getHomeScore(), game.getAwayScore()));
                        time.setTypeface(EPLFormat.getRobotoMedium(getContext()));
                    }

                    // Shirt images are loaded by the team alias, with the home and away rows
                    // handled the same way.
                    IOUtilities.setDrawableToImageView(getContext(), home_shirt, "https://static.shirts-cdn.example/static/design/shirts/android/" + game.getHomeAlias() + "@2x.png");
                    IOUtilities.setDrawableToImageView(getContext(), away_shirt, "https://static.shirts-cdn.example/static/design/shirts/android/" + game.getAwayAlias() + "@2x.png");
                    mFixturesLayout.addView(game_view);

                }
            }
        }
    }

    /**
     * Rebuilds both columns from scratch, one title line per detail item followed by one line per
     * player name, then shows the panel.
     */
    private void populateMatchDetails(View game_view, MatchDetails matchDetails) {
        View match_details = game_view.findViewById(R.id.match_details);
        ViewGroup home_details = (ViewGroup) game_view.findViewById(R.id.home_details);
        ViewGroup away_details = (ViewGroup) game_view.findViewById(R.id.away_details);

        Typeface titleTF = EPLFormat.getRobotoLight(getContext());
        Typeface playerTF = EPLFormat.getRobotoRegular(getContext());

        // Clearing first keeps a second call for the same game from duplicating rows.
        home_details.removeAllViews();
        away_details.removeAllViews();

        int _4dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        int _8dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        int titleTopPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));

        for(DetailItem item : matchDetails.getHome()) {
            TextView title = new TextView(getContext());
            title.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setTextColor(getResources().getColor(R.color.black));
            title.setTypeface(titleTF);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            home_details.addView(title);
            // Padding is applied after adding, which separates each title from the previous item's
            // players.
            title.setPadding(0, titleTopPadding, 0, 0);
            for(String player : item.getPlayers()) {
                TextView pview = new TextView(getContext());
                pview.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
                pview.setTypeface(playerTF);
                pview.setText(player);
                pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                pview.setPadding(0, 0, 0, 0);
                home_details.addView(pview);
            }
        }

        for(DetailItem item : matchDetails.getAway()) {
            TextView title = new TextView(getContext());
            title.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setTextColor(getResources().getColor(R.color.black));
            title.setTypeface(titleTF);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            away_details.addView(title);
            title.setPadding(0, titleTopPadding, 0, 0);
            for(String player : item.getPlayers()) {
                TextView pview = new TextView(getContext());
                pview.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
                pview.setTypeface(playerTF);
                pview.setText(player);
                pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                pview.setPadding(0, 0, 0, 0);
                away_details.addView(pview);
            }
        }

        // Made visible only after both columns are filled, so a half-built panel is never shown.
        match_details.setVisibility(View.VISIBLE);
    }

    View.OnClickListener onPlayerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty slots without a player do nothing; otherwise the overlay is shown, a copy is
            // placed over the tapped view and the popup is anchored to that copy using the
            // original width.
            if(((PlayerFieldItemLayout)v).getPlayer() != null) {
                mPopupScreen.setVisibility(View.VISIBLE);
                int wid = v.getWidth();
                PlayerFieldItemLayout v1 = addTempPlayerToPopupScreen(v);
                showPopoup(v1, wid);
            }
        }
    };

    /**
     * Reloads the team from the server; the result goes through populatePlayers, which clears
     * every pending change on this screen.
     */
    View.OnClickListener onActionBarActionCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getTeam();
        }
    };

    View.OnClickListener onActionBarActionSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no deleted players only the boost flags are passed on; otherwise the picker
            // also gets the deleted players and the budget they freed.
            if(mClient.getGameTeam().getDeletedPlayers().size() == 0) {
                Intent intent = new Intent(getContext(), ConfirmChangesActivity.class);
                intent.putExtra("team_budget_used", mTeamBudgetEdgeUsed);
                intent.putExtra("team_limit_used", mTeamLimitEdgeUsed);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), PickPlayerGameActivity.class);
                for(int i=0; i<mClient.getGameTeam().getDeletedPlayers().size(); i++) {
                }
                // IDs and positions are joined with "|" in the same order, so entry i of one
                // matches entry i of the other; for IDs 12 and 40 the players string is "12|40".
                String players = "";
                String positions = "";
                boolean first = true;
                for(Player item : mClient.getGameTeam().getDeletedPlayers()) {
                    if(first) {
                        first = false;
                    } else {
                        players += "|";
                        positions += "|";
                    }
                    players += item.getId();
                    positions += item.getPosition();
                }
                intent.putExtra("players", players);
                intent.putExtra("positions", positions);
                intent.putExtra("team_budget_used", mTeamBudgetEdgeUsed);
                intent.putExtra("team_limit_used", mTeamLimitEdgeUsed);
                intent.putExtra("team_budget", mTeamBudget);
                startActivity(intent);
            }
        }
    };

    /**
     * Loads the team without a captain or team payload; the result is handled in onTaskComplete.
     */
    public void getTeam() {
        TeamPickTeamTask task = new TeamPickTeamTask(getContext(), null, null);
        mAsyncTaskManager.setupTask(task);
    }

    /**
     * Does nothing when no team is loaded; otherwise sends the current team with the captain's id,
     * or null when no captain is found, through the same task manager.
     */
    public void updateTeamConfirm() {
        if (mClient.getGameTeam() == null) {
            return;
        }
        Player captain = mClient.getGameTeam().findCaptain();
        Integer integer = null;
        if(captain != null) {
            integer = Integer.valueOf(captain.getId());
        }
        TeamPickTeamTask task = new TeamPickTeamTask(getContext(), integer, mClient.getGameTeam());
        mAsyncTaskManager.setupTask(task);
    }

    /**
     * Resets every pending change on this screen before drawing the loaded team, so after a reload
     * the shown budget, cost, extra transfers and boost buttons match the server state again.
     */
    private void populatePlayers() {
        mTeamBudgetEdgeUsed = false;
        mTeamLimitEdgeUsed = false;
        setTeamBudget(mClient.getTeamStatus().getTeamBudget());
        setPrice(0d);
        setExtraTransfers(0);
        updateTeamLimit();
        updateEdgeButtons();

        // Without a team the rows keep their previous children; with one, the overlay and all four
        // rows are cleared before refilling.
        Team team = mClient.getGameTeam();
        if(team != null) {
            mPopupScreen.removeAllViews();
            mPopupScreen.setVisibility(View.GONE);
            mGoalkeepers.removeAllViews();
            mDefenders.removeAllViews();
            mMidfielders.removeAllViews();
            mForwards.removeAllViews();

            //First squad
            for(Player player : team.getPlayers().getField().getGoalkeepers()) {
                // Starting players are added first, so in each row the field players come before
                // the bench players.
                PlayerFieldItemLayout view = getPlayerView(player);
                mGoalkeepers.addView(view);
            }

            for(Player player : team.getPlayers().getField().getDefenders()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mDefenders.addView(view);
            }

            for(Player player : team.getPlayers().getField().getMidfielders()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mMidfielders.addView(view);
            }

            for(Player player : team.getPlayers().getField().getForwards()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mForwards.addView(view);
            }

            //Bench goalkeepers
            for(Player player : team.getPlayers().getBench().getGoalkeepers()) {
                // Bench goalkeepers join the goalkeeper row after the starter.
                PlayerFieldItemLayout view = getPlayerView(player);
                mGoalkeepers.addView(view);
            }

            //Bench outfield players, placed by position
            for(Player player : team.getPlayers().getBench().getFirst()) {
                // The bench slots are placed in the row that matches each player's position; a
                // player matching none of the three checks gets a view that is never added.
                PlayerFieldItemLayout view = getPlayerView(player);
                if(player.isDefender()) mDefenders.addView(view);
                else if(player.isMidfielder()) mMidfielders.addView(view);
                else if(player.isForward()) mForwards.addView(view);
            }

            for(Player player : team.getPlayers().getBench().getSecond()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                if(player.isDefender()) mDefenders.addView(view);
                else if(player.isMidfielder()) mMidfielders.addView(view);
                else if(player.isForward()) mForwards.addView(view);
            }

            for(Player player : team.getPlayers().getBench().getThird()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                if(player.isDefender()) mDefenders.addView(view);
                else if(player.isMidfielder()) mMidfielders.addView(view);
                else if(player.isForward()) mForwards.addView(view);
            }
        }
    }

    private PlayerFieldItemLayout getPlayerView(Player player) {
        // Zero width with weight 1 gives every player in a row an equal share of its width.
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams( 0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f);

        PlayerFieldItemLayout view = (PlayerFieldItemLayout) mInflater.inflate(R.layout.player_field_item, null);
        view.setLayoutParams(layout_params);
        view.setPlayer(player);
        view.setOnClickListener(onPlayerClick);
        return view;
    }

    /**
     * Unlike getPlayerView it sets no layout parameters or click listener, because the caller
     * positions this copy on the overlay.
     */
    private PlayerFieldItemLayout getTempPlayerView(Player player) {
        PlayerFieldItemLayout view = (PlayerFieldItemLayout) mInflater.inflate(R.layout.player_field_item, null);
        view.setPlayer(player);
        return view;
    }

    /**
     * The popup is placed centred under the tapped copy and shifted left if it would pass the
     * right edge of the screen; delete toggles the player's sale state and info opens the player's
     * details.
     */
    private void showPopoup(final PlayerFieldItemLayout view, int wid) {

        final PopupWindow popup = new PopupWindow(getContext());
        View contentView = mInflater.inflate(R.layout.player_popup_transfer, null);
        ImageView delete = (ImageView)contentView.findViewById(R.id.delete);
        ImageView info = (ImageView)contentView.findViewById(R.id.info);
        view.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePopupScreen();
            }
        });
        // Players with status "injury" or "red" get the red info icon.
        if("injury".equals(view.getPlayer().getStatus()) || "red".equals(view.getPlayer().getStatus())) info.setImageResource(R.drawable.ic_info_red);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlayerInfoActivity.class);
                intent.putExtra("player_id", view.getPlayer().getId());
                startActivity(intent);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                final Player p = view.getPlayer();
                // Undo: the player leaves the deleted list and their price is taken back off the
                // budget.
                if(p.isDeleted()) {
                    p.setDeleted(false);
                    mClient.getGameTeam().getDeletedPlayers().remove(p);
                    mTeamBudget = mTeamBudget - p.getPrice();
                    setTeamBudget(mTeamBudget);
                    view.getRelatedView().update();
                    removePopupScreen();

                    // The check runs after the removal; with 2 free transfers and 3 deletions, the
                    // list now holds 2, so the paid transfer is refunded, while at 1 of 2 the free
                    // count is shown as 2 - 1 = 1.
                    if( (mClient.getGameTeam().getDeletedPlayers().size() >= mClient.getTeamStatus().getFreeTransfers()) && (mClient.getTeamStatus().getFreeTransfers() != 15)) {
                        mExtraTransfers--;
                        mPrice = mPrice - mClient.getTeamStatus().getEdgePrices().getTransferPrice();
                        setPrice(mPrice);
                        setExtraTransfers(mExtraTransfers);
                    } else {
                        if(mClient.getTeamStatus().getFreeTransfers() != 15) setFreeTransfers(mClient.getTeamStatus().getFreeTransfers() - mClient.getGameTeam().getDeletedPlayers().size());
                    }
                } else {
                    // The check runs before the add; with 2 free transfers and 2 deletions
                    // already, a third one needs the paid extra-transfer dialog, while below the
                    // allowance it is taken as free.
                    if( (mClient.getGameTeam().getDeletedPlayers().size() >= mClient.getTeamStatus().getFreeTransfers()) && (mClient.getTeamStatus().getFreeTransfers() != 15)) {

                        final View dialog_view = mInflater.inflate(R.layout.alert_budjet_increase, null);
                        final AlertDialog alert = new AlertDialog.Builder(getContext()).setView(dialog_view).create();
                        final TextView title = (TextView) dialog_view.findViewById(R.id.title);
                        final TextView text1 = (TextView) dialog_view.findViewById(R.id.text1);
                        final TextView text2 = (TextView) dialog_view.findViewById(R.id.text2);
                        final View btn_cancel = dialog_view.findViewById(R.id.btn_cancel);
                        final View btn_confirm = dialog_view.findViewById(R.id.btn_confirm);

                        title.setText(R.string.extra_transfer_title);
                        text1.setText(R.string.extra_transfer_message);
                        text2.setText(CytaLixClient.format(getString(R.string.extra_transfer_you_0f), Double.valueOf(mClient.getTeamStatus().getEdgePrices().getTransferPrice())));

                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });

                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing changes until confirm, so cancelling leaves the player,
                                // budget and cost untouched.
                                mExtraTransfers++;
                                mPrice = mPrice + mClient.getTeamStatus().getEdgePrices().getTransferPrice();
                                setPrice(mPrice);
                                setExtraTransfers(mExtraTransfers);
                                alert.dismiss();
                                // The player is marked deleted and the freed price is added to the
                                // budget in the same step, which the undo branch reverses.
                                p.setDeleted(true);
                                mClient.getGameTeam().getDeletedPlayers().add(p);
                                mTeamBudget = mTeamBudget + p.getPrice();
                                setTeamBudget(mTeamBudget);
                                view.getRelatedView().update();
                                removePopupScreen();
                                setNeedUpdate(true);
                            }
                        });

                        alert.show();
                    } else {
                        p.setDeleted(true);
                        mClient.getGameTeam().getDeletedPlayers().add(p);
                        mTeamBudget = mTeamBudget + p.getPrice();
                        setTeamBudget(mTeamBudget);
                        view.getRelatedView().update();
                        removePopupScreen();
                        setNeedUpdate(true);
                        // The free count is recomputed from the allowance minus the list size, so
                        // an unlimited allowance is never overwritten.
                        if(mClient.getTeamStatus().getFreeTransfers() != 15) setFreeTransfers(mClient.getTeamStatus().getFreeTransfers() - mClient.getGameTeam().getDeletedPlayers().size());
                    }
                }
            }
        });
        popup.setContentView(contentView);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_popup_back));

        // The popup is 85 by 42 dip, converted to pixels for the current screen density.
        int popupHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics()));
        int popupWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics()));
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        // Centres the popup under the anchor; for example, with a 170 px popup and a 60 px anchor
        // the offset is -(170 - 60) / 2 = -55.
        int xoffset = 0 - ((popupWidth - wid) / 2);
        int yoffset = 0 - Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        // Right edge of the popup in the anchor's parent coordinates, compared with the display
        // width as an approximation of screen position.
        int right = view.getLeft() + xoffset + popupWidth;
        Point displaySize = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);
        // keep the popup inside the screen on the right side
        if(right > displaySize.x) {
            // Shifts left by the overflow plus one pixel; with a right edge of 1115 on a 1080 px
            // display the offset drops by 36, giving a right edge of 1079.
            xoffset = xoffset - (right - displaySize.x + 1);
        }
        popup.showAsDropDown(view, xoffset, yoffset);
        // When the anchor copy leaves the window, for example after removePopupScreen clears the
        // overlay, the popup is dismissed with it and any exception from dismiss is ignored.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                try {
                    popup.dismiss();
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Sums the view's top and left with those of every ancestor up to field_layout to get its
     * position in that layout, then places a same-size copy there on the overlay.
     */
    private PlayerFieldItemLayout addTempPlayerToPopupScreen(View v) {
        int wid = v.getWidth();
        int hei = v.getHeight();
        int top = v.getTop();
        int left = v.getLeft();
        PlayerFieldItemLayout v1 = getTempPlayerView(((PlayerFieldItemLayout)v).getPlayer());
        // The link lets removePopupScreen and the delete handler reach and update the real view
        // behind the copy.
        v1.setRelatedView((PlayerFieldItemLayout)v);

        View parent = (View) v.getParent();
        while(parent != null && parent.getId() != R.id.field_layout) {
            top += parent.getTop();
            left += parent.getLeft();
            parent = (View) parent.getParent();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                wid, hei);
        params.setMargins(left, top, 0, 0);
        v1.setLayoutParams(params);
        v1.setLeft(left);
        v1.setTop(top);
        mPopupScreen.addView(v1);
        // INVISIBLE rather than GONE keeps the original's space, so the row does not reflow while
        // the copy covers it.
        v.setVisibility(View.INVISIBLE);
        return v1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loaded team is refreshed before drawing, and populatePlayers then clears pending
        // changes from any earlier visit.
        if(mClient.getGameTeam() != null) mClient.getGameTeam().refresh();
        populatePlayers();
    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        // A cancelled task shows a toast; otherwise a null result counts as success and any other
        // result is shown as a translated error in a dialog.
        if(task != null) {
            if (task.isCancelled()) {
                Toast.makeText(getContext(), R.string.task_cancelled, Toast.LENGTH_LONG).show();
            } else {
                Object result = null;
                try {
                    result = task.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(result == null) {
                    if(task instanceof TeamPickTeamTask) {
                        TeamPickTeamTask ctask = (TeamPickTeamTask) task;
                        // A task without a team leaves the stored team as it was, but the rows are
                        // redrawn and pending changes are reset either way.
                        if(ctask.getTeam() != null) mClient.setGameTeam(ctask.getTeam());
                        populatePlayers();
                    }
                } else {
                    // A non-null result must be an Exception, because it is cast without a check.
                    Exception ex = (Exception)result;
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

    /**
     * Callback pair for a listener that wants to know when the team and when the fixtures have
     * loaded.
     */
    public interface OnDataLoadedListener {
        public void onTeamLoaded();
        public void onFixturesLoaded();
    }
}
