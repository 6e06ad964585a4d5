/*
 * Base activity for the app's screens. onCreate gets the client and, if it has no configuration
 * yet, reopens the splash screen and closes this activity. setContentView locks portrait mode and
 * wires the optional action-bar views to listener fields that the click handlers read only at
 * click time, so subclasses may register listeners before or after it. The update flag and the
 * action-button row change together: setNeedUpdate shows or hides the row, and cancel or submit
 * clears the flag and hides it. The class also relays purchase results and shows alert, help and
 * points-sharing dialogs.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    /**
     * Help dialog selectors for showHelp(int); any other value falls through the switch to the
     * general help layout and sends no analytics event.
     */
    public static final int HELP_PICK_TEAM = 0;
    public static final int HELP_PICK_TEAM_GAME = 1;
    public static final int HELP_TRANSFERS = 2;

    /**
     * Called from onActivityResult with the raw result intent of a RESULT_OK purchase, before the
     * purchase JSON is parsed.
     */
    public interface OnPurchaseCompleteListener {
        void onPurchaseComplete(Intent data);
    }

    /**
     * Set in onCreate; alert translates through it, so alert must not run before onCreate.
     */
    protected CytaLixClient mClient;

    /**
     * Pending-changes flag, kept in step with the visibility of the action-button row.
     */
    private boolean mNeedUpdate;

    /**
     * The wrappers attached in setContentView call these fields at click time, so a listener set
     * later still takes effect.
     */
    private View.OnClickListener mOnActionBarActionCancelClickListener;
    private View.OnClickListener mOnActionBarActionSubmitClickListener;
    private View.OnClickListener mOnActionBarActionShareClickListener;
    private OnPurchaseCompleteListener mOnPurchaseCompleteListener;

    /**
     * If sending fails, the SendIntentException is only printed, no activity is started and no
     * onActivityResult call follows for this request.
     */
    public void startPurcahseIntentSenderForResult(IntentSender intent, int requestCode, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) {
        try {
            this.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void setOnPurchaseCompleteListener(OnPurchaseCompleteListener onPurchaseCompleteListener) {
        mOnPurchaseCompleteListener = onPurchaseCompleteListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1028 is handled here and never reaches super; every other code is
        // passed on.
        if (requestCode == 1028) {
            // Any result other than RESULT_OK for this request is dropped with no message.
            if (resultCode == RESULT_OK) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                Log.i("INAPP", "" + purchaseData);
                Log.i("INAPP", "" + dataSignature);
                // The listener runs before parsing, so it is notified even when the parse below
                // fails.
                if (mOnPurchaseCompleteListener != null) {
                    mOnPurchaseCompleteListener.onPurchaseComplete(data);
                }

                // success
                try {
                    // Malformed JSON or a missing productId key raises JSONException, which
                    // replaces the success alert with the parse-failure alert.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    alert(getString(R.string.purchase_success));
                }
                catch (JSONException e) {
                    alert("Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For onTaskComplete: true when the task finished without an error; a cancelled task is
     * toasted and a failed one's message shown.
     */
    protected boolean succeeded(TaskBase<?, ?> task) {
        // A null task counts as a failure and shows nothing.
        if (task == null) {
            return false;
        }
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
            return false;
        }
        // get() blocks until the task finishes; a non-null result is cast to Exception and its
        // message shown, so a task has to return null to count as a success.
        Object result = null;
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            alert(((Exception) result).getMessage());
            return false;
        }
        return true;
    }

    /**
     * The message and the OK label both go through the client's translate; the single button only
     * dismisses the dialog.
     */
    public void alert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(mClient.translate(message))
                .setPositiveButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the configuration check and before any other use of mClient in this
        // class.
        mClient = CytaLixClient.getInstance(this.getBaseContext());

        // With no configuration, the app restarts at the splash screen with show_pick_team set;
        // CLEAR_TOP closes any activities above an existing splash instance in the task.
        if (mClient.getConfiguration() == null) {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.putExtra("show_pick_team", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finishAffinity needs API 16, so older versions finish only this activity; onCreate
            // still returns normally, so subclass code after super.onCreate runs either way.
            if (Build.VERSION.SDK_INT >= 16)
                finishAffinity();
            else
                finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public boolean isNeedUpdate() {
        return mNeedUpdate;
    }

    /**
     * If the layout has no action-button row, only the flag changes.
     */
    public void setNeedUpdate(boolean needUpdate) {
        mNeedUpdate = needUpdate;

        if (needUpdate) {
            showActionButtons();
        } else {
            hideActionButtons();
        }
    }

    public void setOnActionBarActionCancelClickListener(View.OnClickListener onActionBarActionCancelClickListener) {
        mOnActionBarActionCancelClickListener = onActionBarActionCancelClickListener;
    }

    public void setOnActionBarActionSubmitClickListener(View.OnClickListener onActionBarActionSubmitClickListener) {
        mOnActionBarActionSubmitClickListener = onActionBarActionSubmitClickListener;
    }

    public void setOnActionBarActionShareClickListener(View.OnClickListener onActionBarActionShareClickListener) {
        mOnActionBarActionShareClickListener = onActionBarActionShareClickListener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The custom header gets the text when the layout has one; any failure in the lookup is
        // ignored, so the framework title below is still set.
        try {
            TextView title_view = findViewById(R.id.action_bar_header);
            if (title_view != null) {
                title_view.setText(title);
            }
        }
        catch (Exception e) {
        }
        super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        try {
            TextView title_view = findViewById(R.id.action_bar_header);
            if (title_view != null) {
                title_view.setText(titleId);
            }
        }
        catch (Exception e) {
        }
        super.setTitle(titleId);
    }

    public void showActionButtons() {
        View action_bar_action_buttons = findViewById(R.id.action_bar_action_buttons);
        if (action_bar_action_buttons != null) {
            action_bar_action_buttons.setVisibility(View.VISIBLE);
        }
    }

    public void hideActionButtons() {
        View action_bar_action_buttons = findViewById(R.id.action_bar_action_buttons);
        if (action_bar_action_buttons != null) {
            action_bar_action_buttons.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Every screen that sets its layout through this method is locked to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Each view is optional; a layout without one simply gets no handler for it.
        View btn_back = findViewById(R.id.action_bar_btn_back);
        View btn_help = findViewById(R.id.action_bar_btn_help);
        View btn_close = findViewById(R.id.action_bar_btn_close);
        View action_btn_cancel = findViewById(R.id.action_bar_action_btn_cancel);
        View action_btn_submit = findViewById(R.id.action_bar_action_btn_submit);
        View action_btn_share = findViewById(R.id.action_bar_btn_share);
        // Captured once so the cancel and submit handlers can hide the row.
        final View action_bar_action_buttons = findViewById(R.id.action_bar_action_buttons);

        if (action_btn_cancel != null) {
            action_btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The registered listener runs first; then the flag is cleared and the row
                    // hidden, as setNeedUpdate(false) would do, but without calling it.
                    if (mOnActionBarActionCancelClickListener != null) {
                        mOnActionBarActionCancelClickListener.onClick(v);
                    }
                    mNeedUpdate = false;
                    action_bar_action_buttons.setVisibility(View.GONE);
                }
            });
        }

        if (action_btn_submit != null) {
            action_btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionBarActionSubmitClickListener != null) {
                        mOnActionBarActionSubmitClickListener.onClick(v);
                    }
                    mNeedUpdate = false;
                    action_bar_action_buttons.setVisibility(View.GONE);
                }
            });
        }

        if (action_btn_share != null) {
            action_btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share leaves the update flag and the row as they are.
                    if (mOnActionBarActionShareClickListener != null) {
                        mOnActionBarActionShareClickListener.onClick(v);
                    }
                }
            });
        }

        // The back and close buttons both just finish this activity.
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        if (btn_close != null) {
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        if (btn_help != null) {
            btn_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelp();
                }
            });
        }
    }

    /**
     * The action-bar help button uses this overload, so it always shows the pick-team help and
     * sends its analytics events.
     */
    public void showHelp() {
        showHelp(HELP_PICK_TEAM);
    }

    /**
     * Picks the layout by type, inflates it into a dialog and makes its btn_close view dismiss it;
     * every help layout needs a btn_close view, since the click listener is set on that lookup's
     * result without a null check.
     */
    public void showHelp(final int type) {
        int layout = R.layout.help_layout;

        switch (type) {
            case HELP_PICK_TEAM_GAME:
                layout = R.layout.help_pick_team_game_layout;
                break;
            case HELP_TRANSFERS:
                layout = R.layout.help_transfers_layout;
                break;
            case HELP_PICK_TEAM:
                layout = R.layout.help_layout;
                // Only the pick-team help sends analytics, one event on open and one on close; any
                // exception, including a cast failure if the application is not a
                // CytaLixApplication, is ignored.
                try {
                    Map<String, String> data = new HashMap<>();
                    ((CytaLixApplication) getApplicationContext()).analyticsEvent("newTeam_help", data, "UX");
                } catch (Exception e) {
                    // ignore
                }
                break;
        }

        View v = this.getLayoutInflater().inflate(layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(v);
        final AlertDialog dialog = builder.create();
        v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type == HELP_PICK_TEAM) {
                    try {
                        Map<String, String> data = new HashMap<>();
                        ((CytaLixApplication) getApplicationContext()).analyticsEvent("newTeam_helpClosed", data, "UX");
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Offers two ways to share: the SDK ShareButton shares a link to url, or to a default address
     * when url is null, while btn_share sends a plain-text message; tapping either dismisses the
     * dialog.
     */
    public void showFBShareDialog(int gameweek, final int points, String url) {
        View v = this.getLayoutInflater().inflate(R.layout.dialog_share_points_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(v);
        final AlertDialog dialog = builder.create();
        v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) v.findViewById(R.id.text)).setText(CytaLixClient.format("In Matchweek %d You Earned", gameweek));
        ((TextView) v.findViewById(R.id.points)).setText(CytaLixClient.format("%d PTS", points));

        ShareButton sb = v.findViewById(R.id.fb_share_button);

        String description = CytaLixClient.format("In Matchweek %d I've earned %d PTS", gameweek, points);
        String epl_manager_url = "https://fantasy-app.example";
        // Only a null url keeps the default link.
        if (url != null) {
            epl_manager_url = url;
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentDescription(description)
                .setContentTitle("EPL Manager")
                .setContentUrl(Uri.parse(epl_manager_url))
                .build();
        sb.setShareContent(content);

        sb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The text route shares only the points line, not the gameweek.
                String text =  CytaLixClient.format("I've earned %d PTS this week.", points);
                String shareUrl = "https://fantasy-app.example";

                boolean facebookAppFound = false;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);

                // Checks the apps that accept plain-text sends and pins the intent to the first
                // one whose lowercased package name starts with the Facebook app's package name.
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        intent.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }

                // Without that app, the Facebook web sharer opens with the encoded default address
                // as the link, so the points text is not sent.
                if (!facebookAppFound) {
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?s=100&p[url]=" + URLEncoder.encode(shareUrl);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                }
                startActivity(intent);
            }
        });

        dialog.show();
    }
}
