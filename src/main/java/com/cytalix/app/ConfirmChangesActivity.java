/*
 * Shows what a pending set of team changes costs and lets the user either approve them or refill
 * their balance first. The changes are the bank and team-limit chips plus player transfers.
 * onCreate first fills the screen from local client state through populateItems, then starts
 * TeamTransfersTask with the chosen chip names and transfer ids. When that task completes,
 * onTaskComplete stores the returned TransferInfo and populateTransfers redraws the same views
 * from it. Confirm starts TeamTransfersApproveTask only once that TransferInfo exists and allows
 * the change; a successful approval hands it to the client and closes the screen, while returning
 * from refill requests a fresh quote.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.TeamTransfersApproveTask;
import com.cytalix.app.async.TeamTransfersTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.team.TransferChip;
import com.cytalix.app.components.api.team.TransferInfo;
import com.cytalix.app.components.api.team.TransferPlayer;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.TransferPlayersItemLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own task listener: AsyncTaskManager reports both the quote task and the approve task
 * to onTaskComplete, which tells them apart by type.
 */
public class ConfirmChangesActivity extends BaseActivity implements
        OnTaskCompleteListener {

    /**
     * Intent extra keys read in onCreate; a missing extra reads as false through
     * Bundle.getBoolean, so that chip is neither requested nor priced.
     */
    public static final String EXTRA_TEAM_BUDGET_EDGE_USED = "team_budget_used";
    public static final String EXTRA_TEAM_LIMIT_EDGE_USED = "team_limit_used";

    /**
     * Created in onCreate with this activity as the completion listener; every task in this screen
     * is started through it.
     */
    AsyncTaskManager mAsyncTaskManager;

    /**
     * Copied from the intent once and reused by populateItems and by the refill path to rebuild
     * the same chip list.
     */
    private boolean mTeamBudgetEdgeUsed;
    private boolean mTeamLimitEdgeUsed;

    private TextView mDeadline;
    private TextView mBalance, mPrice;

    private TextView mConfirmText;
    private View mButtonCancel, mButtonConfirm, mButtonRefill;

    /**
     * Running total for the local estimate in populateItems: bank price plus team-limit price plus
     * paid transfers.
     */
    double mPriceDbl = 0.0;

    /**
     * Null until TeamTransfersTask succeeds; afterwards it holds the server's quote that
     * populateTransfers draws and the approve path hands to the client.
     */
    private TransferInfo mTransferInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The UI is built only when the activity isn't already finishing.
        if (!isFinishing()) {
            // Analytics failures are swallowed so the screen still loads.
            try {
                // Get tracker.
                Tracker t = ((CytaLixApplication) getApplication()).getDefaultTracker();

                // Set screen name.
                t.setScreenName("ConfirmChanges");

                // Send a screen view.
                t.send(new HitBuilders.AppViewBuilder().build());
            } catch (Exception e) {

            }

            setContentView(R.layout.confirm_changes_layout);

            mAsyncTaskManager = new AsyncTaskManager(this, this);

            this.mDeadline = (TextView) this.findViewById(R.id.deadline);
            this.mBalance = (TextView) this.findViewById(R.id.balance);
            this.mPrice = (TextView) this.findViewById(R.id.price);

            this.mConfirmText = (TextView) this.findViewById(R.id.text_confirm);
            this.mButtonCancel = this.findViewById(R.id.btn_cancel);
            this.mButtonConfirm = this.findViewById(R.id.btn_confirm);
            this.mButtonRefill = this.findViewById(R.id.btn_refill);

            this.mTeamLimitEdgeUsed = getIntent().getExtras().getBoolean(
                    EXTRA_TEAM_LIMIT_EDGE_USED);
            this.mTeamBudgetEdgeUsed = getIntent().getExtras().getBoolean(
                    EXTRA_TEAM_BUDGET_EDGE_USED);

            this.mButtonCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Refill opens RefillBalanceActivity for a result; onActivityResult then refreshes the
            // balance and asks for a new quote.
            this.mButtonRefill.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConfirmChangesActivity.this, RefillBalanceActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_REFILL_BALANCE);
                }
            });
            this.mButtonConfirm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mTransferInfo is only set once TeamTransfersTask has finished, so a tap
                    // before that point is ignored.
                    if (mTransferInfo != null && mTransferInfo.isAllowed()) {
                        mAsyncTaskManager.setupTask(new TeamTransfersApproveTask(ConfirmChangesActivity.this));
                    }
                }
            });

            // Chip names sent to the server; populateTransfers matches the same strings against
            // TransferChip types. With both flags set the array is {"bank", "teamlimit"}.
            List<String> chips = new ArrayList<String>();

            if (this.mTeamBudgetEdgeUsed) {
                chips.add("bank");
            }

            if (this.mTeamLimitEdgeUsed) {
                chips.add("teamlimit");
            }

            // The quote request runs asynchronously, so populateItems below shows a local estimate
            // first, which populateTransfers later replaces.
            mAsyncTaskManager.setupTask(new TeamTransfersTask(this,chips.toArray(new String[0]), mClient.getGameTeam().getTransfersIds()));

            populateItems();
        }
    }

    /**
     * Only used to recognise the refill screen's return in onActivityResult.
     */
    private static final int REQUEST_CODE_REFILL_BALANCE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code isn't checked, so any return from the refill screen re-reads the balance
        // and re-requests the quote with the same chips and transfer ids.
        if (requestCode == REQUEST_CODE_REFILL_BALANCE) {
            mBalance.setText(CytaLixClient.format(
                    getResources().getString(R.string.cch_your_balance_is),
                    EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance())));

            List<String> chips = new ArrayList<String>();

            if (this.mTeamBudgetEdgeUsed) {
                chips.add("bank");
            }

            if (this.mTeamLimitEdgeUsed) {
                chips.add("teamlimit");
            }

            mAsyncTaskManager.setupTask(new TeamTransfersTask(this, chips.toArray(new String[0]), mClient.getGameTeam().getTransfersIds()));
        }
    }


    /**
     * Draws the estimate from mClient state before the server quote arrives, summing every cost
     * into mPriceDbl.
     */
    private void populateItems() {
        this.mBalance.setText(CytaLixClient.format(
                getResources().getString(R.string.cch_your_balance_is),
                EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance())));

        this.mDeadline.setText(String.format(
                getResources().getString(R.string.cch_transfer_will_be_active),
                mClient.getTeamStatus().getNextGameWeek(),
                mClient.getTeamStatus().getDeadline()));

        // Reset so that a second call doesn't add onto an earlier total.
        mPriceDbl = 0.0;

        if (mTeamBudgetEdgeUsed) {
            // Costs are shown negated, as amounts taken from the balance; a bank price of 5.0, for
            // example, is displayed via formatDecimal(-5.0).
            findViewById(R.id.bank_increase).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bank_increase_text))
                    .setText(String.format("(%s)", EPLFormat
                            .formatPrice(mClient.getTeamStatus().getBudgetIncrease())));
            ((TextView) findViewById(R.id.bank_increase_price))
                    .setText(String.format("%s", EPLFormat.formatDecimal(0.0
                            - mClient.getTeamStatus().getEdgePrices().getBankPrice())));

            mPriceDbl += mClient.getTeamStatus().getEdgePrices().getBankPrice();
        } else {
            findViewById(R.id.bank_increase).setVisibility(View.GONE);
        }

        if (mTeamLimitEdgeUsed) {
            // The label formats one more than the configured maximum from one team, so a maximum
            // of 3 gives 4.
            findViewById(R.id.team_limit_increase).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.team_limit_increase_text))
                    .setText(CytaLixClient.format(
                            getResources().getString(R.string.cch_tl_inc_up_to),
                            mClient.getConfiguration().getRegisterConfig()
                                    .getMaxFromOneTeam() + 1));
            ((TextView) findViewById(R.id.team_limit_increase_price))
                    .setText(CytaLixClient.format("%s", EPLFormat.formatDecimal(
                            0.0 - mClient.getTeamStatus().getEdgePrices().getTeamLimitPrice())));

            mPriceDbl += mClient.getTeamStatus().getEdgePrices().getTeamLimitPrice();
        } else {
            findViewById(R.id.team_limit_increase).setVisibility(View.GONE);
        }

        if (mClient.getGameTeam().getAddedPlayers().size() > 0) {
            findViewById(R.id.transfers).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.transfers_text))
                    .setText(String.format(
                            "(%d)", mClient.getGameTeam().getAddedPlayers().size()));

            double price = 0.0;

            List<Player> added = new ArrayList<Player>();
            List<Player> deleted = new ArrayList<Player>();

            added.addAll(mClient.getGameTeam().getAddedPlayers());
            deleted.addAll(mClient.getGameTeam().getDeletedPlayers());

            // Free transfers are spent in pairing order. While the count is positive a pair is
            // type 0 and costs nothing; after that, type 1 adds the transfer price. With 1 free
            // transfer, two pairs and a price of 4.0, the first pair is free and price ends at
            // 4.0.
            int freeTransfers = mClient.getTeamStatus().getFreeTransfers();

            ViewGroup players = (ViewGroup) this.findViewById(R.id.players);

            // Each removed player is paired with the first still-unpaired added player of the same
            // position; a removed player with no match gets no row.
            for (Player player_out : deleted) {
                for (Player player_in : added) {
                    if (player_in.getPosition().equals(
                            player_out.getPosition())) {
                        TransferPlayersItemLayout v = getPlayersView();
                        v.setPlayerIn(player_in);
                        v.setPlayerOut(player_out);
                        if (freeTransfers > 0) {
                            v.setTransferType(0);
                        } else {
                            v.setTransferType(1);
                            price += mClient.getTeamStatus().getEdgePrices().getTransferPrice();
                        }
                        freeTransfers--;
                        // Removing the matched player keeps it from being paired twice, and the
                        // break right after stops the inner loop from iterating the list it just
                        // changed.
                        added.remove(player_in);
                        players.addView(v);
                        break;
                    }
                }
            }

            ((TextView) findViewById(R.id.transfers_price)).setText(
                    String.format("%s", EPLFormat.formatDecimal(0.0 - price)));

            // Because of rounding, a total below 0.5 also hides the title; 0.3, for example,
            // rounds to 0.
            if (Math.round(price) == 0) {
                findViewById(R.id.transfers_title).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.transfers_title).setVisibility(View.VISIBLE);
            }

            mPriceDbl += price;
        } else {
            findViewById(R.id.transfers).setVisibility(View.GONE);
        }

        mPrice.setText(CytaLixClient.format("%s",
                EPLFormat.formatDecimal(0.0 - mPriceDbl)));

        // The confirm label is the translated confirm string followed by the negated total.
        this.mConfirmText.setText(CytaLixClient.format(
                mClient.translate(getResources().getString(R.string.confirm)) + " (%s",
                EPLFormat.formatDecimal(0.0 - mPriceDbl)
        ));
    }

    /**
     * Redraws the screen from mTransferInfo, which must be set first. Unlike populateItems, costs
     * and transfer counts here come from the server quote, not from local prices.
     */
    private void populateTransfers() {
        this.mBalance.setText(CytaLixClient.format("Your Balance: %s", EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance())));

        // An empty or null deadline shows the season-over panel in place of the deadline.
        if (TextUtils.isEmpty(mClient.getTeamStatus().getDeadline())) {
            findViewById(R.id.deadline_layout).setVisibility(View.GONE);
            findViewById(R.id.season_over).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.deadline_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.season_over).setVisibility(View.GONE);

            this.mDeadline.setText(String.format(
                    getResources().getString(R.string.cch_transfer_will_be_active),
                    mClient.getTeamStatus().getNextGameWeek(),
                    mClient.getTeamStatus().getDeadline()));
        }

        // Only chips the server returned are drawn, and each one uses its own cost rather than the
        // local edge price.
        for (TransferChip chip : mTransferInfo.getChips()) {
            if (chip.getType().equals("bank")) {
                findViewById(R.id.bank_increase).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.bank_increase_text)).setText(
                        CytaLixClient.format("(%s)", EPLFormat.formatPrice(mClient.getTeamStatus().getBudgetIncrease())));

                ((TextView) findViewById(R.id.bank_increase_price)).setText(
                        CytaLixClient.format("%s", EPLFormat.formatDecimal(0.0 - chip.getCost())));
            } else if (chip.getType().equals("teamlimit")) {
                findViewById(R.id.team_limit_increase).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.team_limit_increase_text)).setText(
                        CytaLixClient.format(
                                getResources().getString(R.string.cch_tl_inc_up_to),
                                mClient.getConfiguration().getRegisterConfig().getMaxFromOneTeam() + 1));

                ((TextView) findViewById(R.id.team_limit_increase_price)).setText(
                        CytaLixClient.format("%s", EPLFormat.formatDecimal(0.0 - chip.getCost())));
            }
        }

        if (mTransferInfo.getPlayers().size() > 0) {
            findViewById(R.id.transfers).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.transfers_text)).setText(
                    String.format("(%d)", mTransferInfo.getExtraTransfers()));

            // Uses the same free-first rule as populateItems, but over the server's player list
            // and without adding any price; the paid total comes from getExtraTransfersCost.
            int freeTransfers = mTransferInfo.getFreeTransfers();

            ViewGroup players = (ViewGroup) findViewById(R.id.players);

            // Clears rows added by populateItems or by an earlier quote, so a refresh after a
            // refill doesn't duplicate them.
            players.removeAllViews();

            for (TransferPlayer player : mTransferInfo.getPlayers()) {
                TransferPlayersItemLayout v = getPlayersView();
                v.setTransferPlayer(player);
                if (freeTransfers > 0) {
                    v.setTransferType(0);
                } else {
                    v.setTransferType(1);
                }
                freeTransfers--;
                players.addView(v);
            }

            ((TextView) findViewById(R.id.transfers_price)).setText(
                    String.format("%s", EPLFormat.formatDecimal(0.0 - mTransferInfo.getExtraTransfersCost())));

            // The title is hidden when no extra transfers are charged.
            if (mTransferInfo.getExtraTransfers() == 0) {
                findViewById(R.id.transfers_title).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.transfers_title).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.transfers).setVisibility(View.GONE);
        }

        // The total and the confirm label both use the quote's overall cost.
        mPrice.setText(CytaLixClient.format("%s",
                EPLFormat.formatDecimal(0.0 - mTransferInfo.getCost())));
        mConfirmText.setText(CytaLixClient.format(
                mClient.translate(getResources().getString(R.string.confirm)) + " (%s",
                EPLFormat.formatDecimal(0.0 - mTransferInfo.getCost())
        ));
    }

    /**
     * Inflates one transfer row with no parent; the caller attaches it with addView.
     */
    private TransferPlayersItemLayout getPlayersView() {
        TransferPlayersItemLayout view = (TransferPlayersItemLayout)getLayoutInflater()
                .inflate(R.layout.confirm_player_item, null);
        return view;
    }

    /**
     * A cancelled task shows a toast and a null result means success. Any other result is treated
     * as the Exception the task produced, and its message is shown translated in a dialog.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task != null) {
            if (task.isCancelled()) {
                Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
                        .show();
            } else {
                Object result = null;
                // If get() throws, the trace is printed, result stays null and the type-specific
                // branch below runs.
                try {
                    result = task.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    if (task instanceof TeamTransfersTask) {
                        TeamTransfersTask ttptask = (TeamTransfersTask) task;

                        // When the change isn't allowed, refill replaces confirm, so the user can
                        // top up and trigger a new quote.
                        if (!ttptask.getTransferInfo().isAllowed()) {
                            mButtonConfirm.setVisibility(View.GONE);
                            mButtonRefill.setVisibility(View.VISIBLE);
                        } else {
                            mButtonConfirm.setVisibility(View.VISIBLE);
                            mButtonRefill.setVisibility(View.GONE);
                        }

                        // Stored before populateTransfers runs, because populateTransfers reads
                        // it.
                        mTransferInfo = ttptask.getTransferInfo();

                        populateTransfers();
                    } else if (task instanceof TeamTransfersApproveTask) {
                        TeamTransfersApproveTask ttpatask = (TeamTransfersApproveTask) task;
                        // Only the exact status "ok" counts as success, and the client is given
                        // the approved TransferInfo before the screen closes. Any other status
                        // shows the task's message translated.
                        if ("ok".equals(ttpatask.getStrStatus())) {
                            if (mTransferInfo != null) {
                                mClient.approveTrasfer(mTransferInfo);
                            }
                            finish();
                        } else {
                            new AlertDialog.Builder(this)
                                    .setMessage(
                                            mClient.translate(ttpatask.getMessage()))
                                    .setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                } else {
                    Exception ex = (Exception) result;

                    new AlertDialog.Builder(this)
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
}
