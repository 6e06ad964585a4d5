/*
 * Drives a three-step team registration screen. Step one validates a team name, step two creates
 * the team from name, phone, country and password, and step three confirms it with a code sent to
 * the phone. Each button hands a task to an AsyncTaskManager, which reports back through
 * onTaskComplete. That method checks the task type and its validation status, then advances with
 * setStep, refreshes the remaining attempts or shows an error dialog. The phone and attempts count
 * returned in step two are kept in fields and reused by the resend and confirm tasks. While the
 * activity is started, received SMS text fills the code field, and a background countdown delays
 * requests for a new code.
 */
package com.cytalix.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.RegisterCodeTask;
import com.cytalix.app.async.RegisterCreateTeamTask;
import com.cytalix.app.async.RegisterResendTask;
import com.cytalix.app.async.ValidateNameTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.Status;
import com.cytalix.app.components.api.widgets.countries.Country;
import com.cytalix.app.io.IOUtilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class supports registration process.
 */

public class ConfirmTeamActivity extends BaseActivity implements OnTaskCompleteListener {

    /**
     * Step identifiers accepted by setStep; each selects which of the three layout panels is
     * visible and how many progress circles are highlighted.
     */
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;

    /**
     * Request code passed with the RECEIVE_SMS permission request in onStart, so the permission
     * result callback can be matched to this request.
     */
    private static final int MY_PERMISSIONS_REQUEST_SMS_RECEIVED = 126;

    private TextView mTeamName;
    private TextView mPhone;
    private TextView mPassword;
    private Spinner mCountryList;
    private TextView mPrefix;
    private TextView mRegisterCode;
    private TextView mRegisterCodeInfo;

    private View mButtonRegisterAgain;

    /**
     * Phone returned by a successful create-team task; it stays empty until step two succeeds and
     * is then sent with both the resend task and the code-confirmation task.
     */
    private String mRegisterPhone = "";

    private Button mButtonConfirmName;
    private Button mButtonConfirmPhone;
    private Button mButtonJoin;

    /**
     * Code requests still allowed, taken from the create-team and resend tasks before step three
     * is shown; zero makes step three show the limit message and keeps the request-again button
     * hidden.
     */
    private int mAttemptsLeft;

    /**
     * Runs the registration tasks and calls onTaskComplete on this activity when one ends.
     */
    private AsyncTaskManager mAsyncTaskManager;

    CytaLixClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // All setup is skipped when the activity is already finishing after super.onCreate, in
        // which case the view fields stay null.
        if (!isFinishing()) {
            // Screen-view tracking is wrapped so that any analytics failure is ignored and does
            // not stop the screen from being built.
            try {
                CytaLixApplication application = (CytaLixApplication) getApplication();
                Tracker t = application.getDefaultTracker();
                t.setScreenName("ConfirmTeam");
                t.send(new HitBuilders.AppViewBuilder().build());
            } catch (Exception ignore) {

            }

            setContentView(R.layout.activity_confirm_team);

            mClient = CytaLixClient.getInstance(getBaseContext());

            // STEP_1 only touches views looked up by id, so it can run before the fields below are
            // assigned; STEP_3 also uses mButtonRegisterAgain and could not run this early.
            setStep(STEP_1);

            // The activity is both context and completion listener, so every task set up by the
            // buttons reports to onTaskComplete.
            mAsyncTaskManager = new AsyncTaskManager(this, this);

            mButtonConfirmName = (Button) findViewById(R.id.btn_confirm_name);
            mButtonConfirmPhone = (Button) findViewById(R.id.btn_confirm_phone);
            mButtonJoin = (Button) findViewById(R.id.btn_join);

            mTeamName = (TextView) findViewById(R.id.team_name);
            mPhone = (TextView) findViewById(R.id.phone);
            mPassword = (TextView) findViewById(R.id.password);
            mCountryList = (Spinner) findViewById(R.id.country_list);
            mPrefix = (TextView) findViewById(R.id.prefix);
            mRegisterCode = (TextView) findViewById(R.id.register_code);

            TextView term = (TextView) findViewById(R.id.terms_link);
            // Makes the links inside the terms text respond to taps.
            term.setMovementMethod(LinkMovementMethod.getInstance());

            mRegisterCodeInfo = (TextView) findViewById(R.id.text_request_code_info);
            mButtonRegisterAgain = findViewById(R.id.btn_request_code_again);

            mButtonRegisterAgain.setOnClickListener(onRegisterAgainClickListener);

            // Must come after mPrefix is assigned, because the selection listener set there writes
            // the dialling prefix into it.
            populateCoutryList();

            mButtonConfirmName.setOnClickListener(onButtonConfirmNameClickListener);
            mButtonConfirmPhone.setOnClickListener(onButtonConfirmPhoneClickListener);
            mButtonJoin.setOnClickListener(onButtonJoinClickListener);

            // Pressing Next in the team name field acts like the confirm-name button; returning
            // true consumes the action so the default focus move does not also happen.
            mTeamName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        mButtonConfirmName.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Next in the phone field submits step two through the confirm-phone button, consuming
            // the action the same way.
            mPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        mButtonConfirmPhone.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Done in the code field submits step three through the join button, so a code filled
            // in from an SMS can be sent from the keyboard.
            mRegisterCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        mButtonJoin.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });

        }
    }

    /**
     * Fills the country spinner from the client's country list and preselects the active country;
     * each selection shows that country's dialling prefix in mPrefix.
     */
    private void populateCoutryList() {
        mCountryList.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The prefix is shown with a leading plus sign, for example a prefix of 44 becomes
                // +44.
                Country c = (Country) parent.getSelectedItem();
                mPrefix.setText("+" + String.valueOf(c.getPrefix()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The closed spinner shows only a flag, while the drop-down rows also show the country
        // name; both kinds of row are reused through convertView when one is passed in.
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this,
                R.layout.country_list_item, mClient.getCountryList().getItems()) {

            public View getView(int position, View convertView, ViewGroup parent) {
                Country country = getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.country_list_item, null);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.flag);
                // Clearing the drawable first keeps a reused row from showing the previous
                // country's flag when loading the new one throws.
                imageView.setImageDrawable(null);
                try {
                    imageView.setImageDrawable(IOUtilities.flagDrawable(getContext(), country.getId()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return convertView;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                Country country = getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.country_list_dropdown_item, null);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.flag);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                imageView.setImageDrawable(null);
                try {
                    imageView.setImageDrawable(IOUtilities.flagDrawable(getContext(), country.getId()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                name.setText(country.getName());

                return convertView;
            }

        };
        mCountryList.setAdapter(adapter);
        // Index 0 stays selected when no country matches the active sort value.
        int selected = 0;

        int s = mClient.getCountryList().getItems().size();
        // The loop does not stop at a match, so when several countries share the active sort value
        // the last one wins; for sorts 5, 3, 3 with active 3 the selected index is 2.
        for (int i = 0; i < s; i++) {
            if (mClient.getCountryList().getItems().get(i).getSort() == mClient
                    .getCountryList().getActive())
                selected = i;
        }
        mCountryList.setSelection(selected);
    }

    /**
     * Records the step and redraws the progress indicator. Circles up to the step are selected
     * with white text, later ones are unselected in dark sky blue, connectors up to the step are
     * selected, and only that step's panel is visible.
     */
    private void setStep(int step) {
        mCurrentStep = step;
        switch (step) {
            case STEP_1:
                setTitle(getResources().getString(R.string.confirm_team_team_name_title));

                findViewById(R.id.step_circle_1).setSelected(true);
                ((TextView) findViewById(R.id.step_circle_1)).setTextColor(Color.WHITE);

                findViewById(R.id.step_circle_2).setSelected(false);
                ((TextView) findViewById(R.id.step_circle_2)).setTextColor(getResources().getColor(R.color.dark_sky_blue));

                findViewById(R.id.step_circle_3).setSelected(false);
                ((TextView) findViewById(R.id.step_circle_3)).setTextColor(getResources().getColor(R.color.dark_sky_blue));

                findViewById(R.id.step_view_2).setSelected(false);
                findViewById(R.id.step_view_3).setSelected(false);

                findViewById(R.id.step_1).setVisibility(View.VISIBLE);
                findViewById(R.id.step_2).setVisibility(View.GONE);
                findViewById(R.id.step_3).setVisibility(View.GONE);

                break;
            case STEP_2:
                setTitle(getResources().getString(R.string.confirm_team_get_password_title));

                findViewById(R.id.step_circle_1).setSelected(true);
                ((TextView) findViewById(R.id.step_circle_1)).setTextColor(Color.WHITE);

                findViewById(R.id.step_circle_2).setSelected(true);
                ((TextView) findViewById(R.id.step_circle_2)).setTextColor(Color.WHITE);

                findViewById(R.id.step_circle_3).setSelected(false);
                ((TextView) findViewById(R.id.step_circle_3)).setTextColor(getResources().getColor(R.color.dark_sky_blue));

                findViewById(R.id.step_view_2).setSelected(true);
                findViewById(R.id.step_view_3).setSelected(false);

                findViewById(R.id.step_1).setVisibility(View.GONE);
                findViewById(R.id.step_2).setVisibility(View.VISIBLE);
                findViewById(R.id.step_3).setVisibility(View.GONE);

                break;
            case STEP_3:
                // Entering step three stores the current time in whole seconds; the countdown
                // measures from it, so each later setStep(STEP_3) restarts the wait.
                mStart = (int) (new Date().getTime() / 1000);
                setTitle(getResources().getString(R.string.confirm_team_join_the_game_title));

                findViewById(R.id.step_circle_1).setSelected(true);
                ((TextView) findViewById(R.id.step_circle_1)).setTextColor(Color.WHITE);

                findViewById(R.id.step_circle_2).setSelected(true);
                ((TextView) findViewById(R.id.step_circle_2)).setTextColor(Color.WHITE);

                findViewById(R.id.step_circle_3).setSelected(true);
                ((TextView) findViewById(R.id.step_circle_3)).setTextColor(Color.WHITE);

                findViewById(R.id.step_view_2).setSelected(true);
                findViewById(R.id.step_view_3).setSelected(true);

                findViewById(R.id.step_1).setVisibility(View.GONE);
                findViewById(R.id.step_2).setVisibility(View.GONE);
                findViewById(R.id.step_3).setVisibility(View.VISIBLE);

                // The request-again button stays hidden until the countdown ends, and only appears
                // then if attempts remain.
                mButtonRegisterAgain.setVisibility(View.INVISIBLE);

                // With no attempts left no countdown runs and the limit message is shown,
                // left-aligned, instead of the seconds.
                if (mAttemptsLeft == 0) {
                    mRegisterCodeInfo.setText(R.string.confirm_team_request_code_attempts_limit_exceed);
                    mRegisterCodeInfo.setGravity(Gravity.LEFT);
                } else {
                    // Counts down the seconds until the code can be requested again
                    new AsyncTask<Object, Object, Object>() {

                        // Runs on the UI thread once the countdown loop returns, showing the
                        // button when attempts remain and replacing the seconds text with the
                        // centred attempts count.
                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            if (mAttemptsLeft > 0) {
                                mButtonRegisterAgain.setVisibility(View.VISIBLE);
                            }
                            mRegisterCodeInfo.setText(CytaLixClient.format(getResources().
                                    getString(R.string.confirm_team_request_code_attempts), mAttemptsLeft));
                            mRegisterCodeInfo.setGravity(Gravity.CENTER);
                        }

                        @Override
                        protected Object doInBackground(Object... params) {

                            // Each pass waits about one second, so the loop makes at most 100
                            // passes and normally ends once the 60-second wait is over. For
                            // example, 15 seconds after mStart, sec is 60 - 15 = 45 and that
                            // number is shown.
                            for (int i = 0; i < 100; i++) {
                                int now = (int) (new Date().getTime() / 1000);
                                final int sec = 60 - (now - mStart);
                                if (sec <= 0)
                                    break;
                                // The text view may only be changed on the UI thread, so each
                                // update is posted there; sec is final so the runnable can capture
                                // it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRegisterCodeInfo.setText(CytaLixClient.format(getResources().
                                                getString(R.string.confirm_team_request_code_seconds), sec));
                                        mRegisterCodeInfo.setGravity(Gravity.LEFT);
                                    }
                                });
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    /**
     * Call when user click on confirm name button
     */
    View.OnClickListener onButtonConfirmNameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the keyboard, then sends the trimmed name for validation. The result arrives
            // in onTaskComplete, which moves to step two on success; any exception while setting
            // up the task is ignored, leaving the screen on step one.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTeamName.getWindowToken(), 0);
            try {
                String name = mTeamName.getText().toString().trim();

                mAsyncTaskManager.setupTask(new ValidateNameTask(ConfirmTeamActivity.this, name));
            } catch (Exception ex) {

            }
        }

    };

    /**
     * Call when user click on confirm phone button
     */
    View.OnClickListener onButtonConfirmPhoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Step two sends the trimmed team name and phone, the selected country's id as text,
            // the untrimmed password and the ids from the client's team; the task also yields the
            // phone and attempts count used in step three.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
            try {
                String name = mTeamName.getText().toString().trim();
                String phone = mPhone.getText().toString().trim();
                Country country = (Country) mCountryList.getSelectedItem();
                String password = mPassword.getText().toString();

                mAsyncTaskManager.setupTask(new RegisterCreateTeamTask(ConfirmTeamActivity.this,
                            name, phone, Integer.toString(country.getId()), password, mClient.getTeam().getIds()));
            } catch (Exception ex) {

            }
        }

    };

    /**
     * Asks for a new code for the phone stored after step two; on success onTaskComplete updates
     * the attempts and restarts step three's countdown.
     */
    View.OnClickListener onRegisterAgainClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                mAsyncTaskManager.setupTask(new RegisterResendTask(ConfirmTeamActivity.this, mRegisterPhone));
            } catch (Exception ex) {

            }
        }

    };

    /**
     * Call when user click on join button
     */
    View.OnClickListener onButtonJoinClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends the entered code with the stored phone; on success onTaskComplete opens the
            // splash screen and closes this activity.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
            try {
                String code = mRegisterCode.getText().toString();

                mAsyncTaskManager.setupTask(new RegisterCodeTask(ConfirmTeamActivity.this,
                            code, mRegisterPhone));
            } catch (Exception ex) {

            }
        }

    };

    /**
     * Last step passed to setStep; only setStep assigns it.
     */
    int mCurrentStep = STEP_1;

    /**
     * The NewApi lint check is suppressed because finishAffinity is called only behind a runtime
     * API-level check.
     */
    @SuppressLint("NewApi")
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task != null) {
            // A cancelled task only shows a toast; its status is not examined.
            if (task.isCancelled()) {
                Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
                        .show();
            } else {
                Object result = null;
                try {
                    // If get() throws, result stays null and the task's own validation status is
                    // examined below.
                    result = task.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null result means the task holds a server status to inspect. Any other result
                // is cast to Exception in the final branch, so tasks must return only null or an
                // Exception.
                if (result == null) {
                    if (task instanceof ValidateNameTask) {
                        ValidateNameTask vnametask = (ValidateNameTask) task;
                        Status val_status = vnametask.getValidationStatus();
                        // Only the status "ok" advances to step two; the name analytics event is
                        // sent afterwards and its failures are ignored.
                        if ("ok".equals(val_status.getStatus())) {
                            setStep(STEP_2);
                            try {
                                Map<String, String> data = new HashMap<>();
                                data.put("name", vnametask.getName());
                                CytaLixApplication app = (CytaLixApplication) getApplicationContext();
                                app.analyticsEvent("newTeam_step1_success", data, "UX");
                            } catch (Exception ex) {

                            }
                        } else if ("error".equals(val_status.getStatus()) && val_status.getErrors() != null) {
                            // Error messages are joined in the map's key order with a newline
                            // between them, so two errors a and b become a, a newline, then b.
                            String[] keys = val_status.getErrors().keySet().toArray(new String[0]);
                            String err = "";
                            for (int i = 0; i < keys.length; i++) {
                                if (i != 0)
                                    err += "\n";
                                err += val_status.getErrors().get(keys[i]);
                            }

                        }
                    } else if (task instanceof RegisterCreateTeamTask) {
                        RegisterCreateTeamTask cteamtask = (RegisterCreateTeamTask) task;
                        Status val_status = cteamtask.getValidationStatus();
                        if ("ok".equals(val_status.getStatus())) {
                            // Phone and attempts must be stored before setStep(STEP_3), because
                            // step three reads mAttemptsLeft to choose between countdown and limit
                            // message, and the later tasks send mRegisterPhone.
                            mRegisterPhone = cteamtask.getPhone();
                            mAttemptsLeft = cteamtask.getLeft();
                            try {
                                Map<String, String> data = new HashMap<>();
                                data.put("name", cteamtask.getName());
                                data.put("phone", mRegisterPhone);
                                CytaLixApplication app = (CytaLixApplication) getApplicationContext();
                                app.analyticsEvent("newTeam_step2_success", data, "UX");
                            } catch (Exception ex) {

                            }
                            setStep(STEP_3);
                        } else if ("error".equals(val_status.getStatus()) && val_status.getErrors() != null) {
                            String[] keys = val_status.getErrors().keySet().toArray(new String[0]);
                            String err = "";
                            for (int i = 0; i < keys.length; i++) {
                                if (i != 0)
                                    err += "\n";
                                err += val_status.getErrors().get(keys[i]);
                            }

                        }
                    } else if (task instanceof RegisterResendTask) {
                        RegisterResendTask cteamtask = (RegisterResendTask) task;
                        Status val_status = cteamtask.getValidationStatus();
                        if ("ok".equals(val_status.getStatus())) {
                            // A successful resend refreshes the attempts count and re-enters step
                            // three, which resets mStart and starts a new 60-second countdown.
                            mAttemptsLeft = cteamtask.getLeft();
                            setStep(STEP_3);
                        } else if ("error".equals(val_status.getStatus()) && val_status.getErrors() != null) {
                            String[] keys = val_status.getErrors().keySet().toArray(new String[0]);
                            String err = "";
                            for (int i = 0; i < keys.length; i++) {
                                if (i != 0)
                                    err += "\n";
                                err += val_status.getErrors().get(keys[i]);
                            }

                        }
                    } else if (task instanceof RegisterCodeTask) {
                        RegisterCodeTask cteamtask = (RegisterCodeTask) task;
                        Status val_status = cteamtask.getValidationStatus();

                        if ("ok".equals(val_status.getStatus())) {
                            // CLEAR_TOP removes activities above an existing splash screen in the
                            // task, and the extra passes the flag to show the team picker there.
                            Intent i = new Intent(ConfirmTeamActivity.this, SplashScreen.class);
                            i.putExtra("show_pick_team", true);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(i);

                            try {
                                Map<String, String> data = new HashMap<>();
                                data.put("name", mTeamName.getText().toString());
                                data.put("phone", mRegisterPhone);
                                data.put("code", cteamtask.getCode());
                                CytaLixApplication app = (CytaLixApplication) getApplicationContext();
                                app.analyticsEvent("newTeam_step3_success", data, "UX");
                            } catch (Exception ex) {

                            }

                            // finishAffinity is available only from API 16 and closes this
                            // activity together with those below it in the task; older devices
                            // finish only this one.
                            if (Build.VERSION.SDK_INT >= 16)
                                finishAffinity();
                            else
                                finish();
                        } else if ("error".equals(val_status.getStatus()) && val_status.getErrors() != null) {
                            String[] keys = val_status.getErrors().keySet().toArray(new String[0]);
                            String err = "";
                            for (int i = 0; i < keys.length; i++) {
                                if (i != 0)
                                    err += "\n";
                                err += val_status.getErrors().get(keys[i]);
                            }

                        }
                    }

                } else {
                    // The exception message is passed through the client's translate before
                    // display, as is the OK button label.
                    Exception ex = (Exception) result;
                    AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(mClient.translate(ex.getMessage())).setNeutralButton(mClient.translate(
                            getResources().getString(R.string.ok)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }
            }

        }
    }


    /**
     * Seconds since the epoch when step three was last entered; the countdown subtracts it from
     * the current time.
     */
    private int mStart = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // When RECEIVE_SMS is not yet granted it is requested on every start; both branches make
        // the same request with code 126.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECEIVE_SMS)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        MY_PERMISSIONS_REQUEST_SMS_RECEIVED);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        MY_PERMISSIONS_REQUEST_SMS_RECEIVED);
            }
        }

        // Listening starts here and again in onResume, and stops in onStop, so codes are captured
        // only between start and stop.
        SMSMonitor.addOnSmsReceivedListener(mOnSmsReceivedListener);
        SMSMonitor.setFlagGetSMS(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SMSMonitor.addOnSmsReceivedListener(mOnSmsReceivedListener);
        SMSMonitor.setFlagGetSMS(true);
    }

    @Override
    protected void onStop() {
        // Undoes the registration made in onStart and onResume and turns off SMS capture.
        super.onStop();
        SMSMonitor.removeOnSmsReceivedListener(mOnSmsReceivedListener);
        SMSMonitor.setFlagGetSMS(false);
    }

    /**
     * Places the whole received text in the code field; the code is still sent only when Join or
     * the keyboard's Done action is used.
     */
    SMSMonitor.OnSmsReceivedListener mOnSmsReceivedListener = new SMSMonitor.OnSmsReceivedListener() {
        @Override
        public void smsReceived(String text) {
            mRegisterCode.setText(text);
        }
    };
}
