/*
 * Runs a two-step password reset. In the first step the user picks a country and types a phone
 * number, and a request task asks for a code. In the second step a task sends that code together
 * with the new password typed twice. Both tasks run through an AsyncTaskManager, which reports
 * back to onTaskComplete. That method moves to step two after a successful request and closes the
 * activity after a successful change. The phone number and attempts count from the request task
 * are kept in fields, where the change step and the resend countdown read them.
 */
package com.cytalix.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.cytalix.app.async.ForgotCodeTask;
import com.cytalix.app.async.ForgotRequestTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.countries.Country;
import com.cytalix.app.io.IOUtilities;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends BaseActivity implements OnTaskCompleteListener {
    /**
     * Request code passed with the RECEIVE_SMS permission request made in onStart.
     */
    private static final int MY_PERMISSIONS_REQUEST_SMS_RECEIVED = 126;
    /**
     * setStep switches on STEP_1 and STEP_2 to show either the phone-entry panel or the
     * code-and-password panel.
     */
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;


    /**
     * Phone number as returned by a successful ForgotRequestTask. The change step sends this value
     * rather than the phone field's current text, so editing the field after the request does not
     * change the submitted number.
     */
    private String mRegisterPhone = "";
    private Button mButtonChangePassword;
    private Button mButtonGetCode;
    CytaLixClient mClient;
    /**
     * Resend attempts left, as reported by the request task. Zero makes step two show the limit
     * message instead of running the countdown.
     */
    private int mAttemptsLeft;
    private TextView mPhone;
    private TextView mPrefix;
    private Spinner mCountryList;
    private TextView mRegisterCodeInfo;
    private View mButtonRegisterAgain;
    private TextView mReceivedCode;
    private TextView mNewPassword;
    private TextView mRepeatPassword;

    private AsyncTaskManager mAsyncTaskManager;

    /**
     * Both the Get code button and the resend button use this listener, so a resend repeats the
     * request with the currently selected country and phone text. It hides the keyboard first.
     */
    View.OnClickListener onButtonGetCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);

            try{
                String phone = mPhone.getText().toString().trim();
                // The spinner holds the Country items from the adapter built in
                // populateCoutryList. Any exception here is swallowed and no task starts.
                Country country = (Country) mCountryList.getSelectedItem();
                mAsyncTaskManager.setupTask(new ForgotRequestTask(ForgotPasswordActivity.this, country.getId(), phone));
            }catch (Exception e){

            }


        }
    };
    /**
     * Nothing here compares the two password entries; both go to ForgotCodeTask as typed, along
     * with the stored phone and the code.
     */
    View.OnClickListener onButtonChangePasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
            try {
                String new_password = mNewPassword.getText().toString();
                String repeat_password = mRepeatPassword.getText().toString();
                String code = mReceivedCode.getText().toString();
                mAsyncTaskManager.setupTask(new ForgotCodeTask(ForgotPasswordActivity.this, mRegisterPhone, new_password, repeat_password, code));
            }catch (Exception e){

            }
        }
    };
    /**
     * Step last passed to setStep.
     */
    int mCurrentStep =1;
    /**
     * Unix time in seconds when step two was shown. The resend countdown measures its 60 seconds
     * from this value.
     */
    private int mStart = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mClient = CytaLixClient.getInstance(getBaseContext());

        // STEP_1 only looks up views through findViewById, so it can run before the fields below
        // are assigned.
        setStep(STEP_1);

        // Created before any click can start a task; it sends completions to this activity's
        // onTaskComplete.
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        mButtonChangePassword = (Button) findViewById(R.id.btn_change_password);
        mButtonGetCode = (Button) findViewById(R.id.btn_get_code);


        mPhone = (TextView) findViewById(R.id.phone);
        mCountryList = (Spinner) findViewById(R.id.country_list);
        mPrefix = (TextView) findViewById(R.id.prefix);
        mReceivedCode = (TextView) findViewById(R.id.received_code);
        mNewPassword = (TextView) findViewById(R.id.new_password);
        mRepeatPassword = (TextView) findViewById(R.id.repeat_password);
        mRegisterCodeInfo = (TextView) findViewById(R.id.text_request_code_info);
        mButtonRegisterAgain = findViewById(R.id.btn_request_code_again);
        mButtonRegisterAgain.setOnClickListener(onButtonGetCodeClickListener);

        // Reads mClient and writes to mPrefix, so it has to run after both are assigned.
        populateCoutryList();

        mButtonGetCode.setOnClickListener(onButtonGetCodeClickListener);
        mButtonChangePassword.setOnClickListener(onButtonChangePasswordClickListener);
        // Pressing the keyboard's Next action in the code field submits the change, just like
        // tapping the button.
        mReceivedCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mButtonChangePassword.performClick();
                    return true;
                }
                return false;
            }
        });

        // Pressing Next in the phone field requests the code, just like tapping Get code.
        mPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mButtonGetCode.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Fills the country spinner from the client's country list and shows each country's flag in
     * both the closed view and the dropdown. A listener keeps the prefix label matched to the
     * selection.
     */
    private void populateCoutryList() {
        mCountryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Country country = (Country) parent.getSelectedItem();
                // For example, a country with prefix 44 shows "+44".
                mPrefix.setText("+"+country.getPrefix());

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Both overrides reuse convertView when one is given and inflate a layout otherwise. The
        // closed view shows only the flag; the dropdown row adds the name.
        ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(this, R.layout.country_list_item, mClient.getCountryList().getItems()) {


            public View getView(int position, View convertView, ViewGroup parent) {
                Country item = getItem(position);

                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    view = inflater.inflate(R.layout.country_list_item, null);
                }

                ImageView flag = (ImageView) view.findViewById(R.id.flag);

                // The flag is cleared before loading, so a recycled view does not keep the
                // previous country's flag when loading throws.
                flag.setImageDrawable(null);


                try {
                    flag.setImageDrawable(IOUtilities.flagDrawable(getContext(), item.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return view;
            }


            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                Country item = getItem(position);

                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    view = inflater.inflate(R.layout.country_list_dropdown_item, null);
                }

                ImageView flag = (ImageView) view.findViewById(R.id.flag);
                TextView name = (TextView) view.findViewById(R.id.name);

                flag.setImageDrawable(null);



                try {
                    flag.setImageDrawable(IOUtilities.flagDrawable(getContext(), item.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                name.setText(item.getName());

                return view;
            }


        };


        mCountryList.setAdapter(dataAdapter);

        // Preselects the country whose sort value equals the list's active value. If several
        // match, the last one wins; if none match, index 0 stays selected.
        int selectedCountry = 0;
        int s = mClient.getCountryList().getItems().size();
        for(int i=0;i<s;i++){
            Country country = (Country)mClient.getCountryList().getItems().get(i);
            if(country.getSort()==mClient.getCountryList().getActive()){
                selectedCountry = i;
            }
        }

        mCountryList.setSelection(selectedCountry);

    }
    /**
     * Records the step and toggles the two panels. Step two also stamps mStart and either starts
     * the resend countdown or shows the limit message.
     */
    private void setStep(int step) {
        mCurrentStep = step;

        switch (step){
            case STEP_1:
                setTitle(getResources().getString(R.string.forgot_password_forgot_password));
                findViewById(R.id.step_1).setVisibility(View.VISIBLE);
                findViewById(R.id.step_2).setVisibility(View.GONE);

                break;
            case STEP_2:
                mStart = (int)(new Date().getTime()/1000);
                setTitle(getResources().getString(R.string.forgot_password_change_password));
                findViewById(R.id.step_1).setVisibility(View.GONE);
                findViewById(R.id.step_2).setVisibility(View.VISIBLE);
                // The resend button stays hidden until the countdown finishes.
                mButtonRegisterAgain.setVisibility(View.INVISIBLE);

                if(mAttemptsLeft==0){
                    mRegisterCodeInfo.setText(R.string.confirm_team_request_code_attempts_limit_exceed);
                }else {
                    // 60-second countdown before the code can be requested again
                    new AsyncTask<Object, Object, Object>() {
                        // Runs on the UI thread once the loop ends: it shows the resend button and
                        // replaces the seconds text with the attempts-left message.
                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            mButtonRegisterAgain.setVisibility(View.VISIBLE);
                            mRegisterCodeInfo.setText(CytaLixClient.format(getResources().getString(R.string.confirm_team_request_code_attempts), mAttemptsLeft));

                        }

                        @Override
                        protected Object doInBackground(Object... params) {
                            // Each pass recomputes the remaining time from the wall clock instead
                            // of counting passes. For example, mStart 1000 and now 1015 give
                            // 60-(1015-1000)=45. The loop stops at sec<=0 or after 100 passes of
                            // about one second each.
                            for(int i=0;i<100;i++){
                                int now = (int)(new Date().getTime()/1000);
                                final int sec = 60-(now-mStart);
                                if(sec<=0){
                                    break;
                                }
                                // The text view must only be changed on the UI thread, so each
                                // tick posts its update there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRegisterCodeInfo.setText(CytaLixClient.format(getResources().getString(R.string.confirm_team_request_code_seconds), sec));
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


    @SuppressLint("NewApi")
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        // A null task result counts as success. Any non-null result is taken as the Exception to
        // report.
        if (task != null) {

            if (task.isCancelled()) {
                Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
            } else {

                Object result=null;
                try {
                    result = task.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result == null) {
                    if (task instanceof ForgotRequestTask) {




                        ForgotRequestTask requestCodeTask = (ForgotRequestTask) task;
                        // These are stored before setStep, because STEP_2 reads mAttemptsLeft to
                        // choose between the countdown and the limit message.
                        mRegisterPhone = requestCodeTask.getPhone();
                        mAttemptsLeft = requestCodeTask.getLeft();

                        setStep(STEP_2);
                        try {
                            Map<String, String> data = new HashMap<>();
                            data.put("phone", mRegisterPhone);
                            ((CytaLixApplication)getApplicationContext()).analyticsEvent("forgotPassword_phone", data, "UX");
                        } catch (Exception e) {}

                    } else if (task instanceof ForgotCodeTask) {

                        ForgotCodeTask confirmRequestCodeTask = (ForgotCodeTask) task;
                        try {
                            Map<String, String> data = new HashMap<>();
                            data.put("phone", mRegisterPhone);
                            ((CytaLixApplication)getApplicationContext()).analyticsEvent("forgotPassword_success", data, "UX");
                        } catch (Exception e) {}

                        // A successful change closes the screen and returns to the previous
                        // activity.
                        finish();
                    }

                } else {



                    // The result is cast to Exception, and its message goes through
                    // mClient.translate before it is shown in a dialog with a single dismiss
                    // button.
                    Exception ex = ((Exception) result);
                    new AlertDialog.Builder(this)
                            .setMessage(mClient.translate(ex.getMessage()))
                            .setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }
        }

    }


    /**
     * Puts the whole SMS text into the code field; no code is extracted from it.
     */
    SMSMonitor.OnSmsReceivedListener mOnSmsReceivedListener = new SMSMonitor.OnSmsReceivedListener() {
        @Override
        public void smsReceived(String smstext) {
            mReceivedCode.setText(smstext);
        }
    };


    @Override
    protected void onStart() {
        super.onStart();

        // RECEIVE_SMS is requested only when not yet granted. The listener below is registered
        // whether or not it is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECEIVE_SMS)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        MY_PERMISSIONS_REQUEST_SMS_RECEIVED);
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        MY_PERMISSIONS_REQUEST_SMS_RECEIVED);
            }
        }


        // onResume registers the listener again; onStop removes it and turns SMS capture off.
        SMSMonitor.addOnSmsReceivedListener( mOnSmsReceivedListener);
        SMSMonitor.setFlagGetSMS(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SMSMonitor.addOnSmsReceivedListener( mOnSmsReceivedListener);
        SMSMonitor.setFlagGetSMS(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        SMSMonitor.removeOnSmsReceivedListener(mOnSmsReceivedListener);
        SMSMonitor.setFlagGetSMS(false);
    }
}
