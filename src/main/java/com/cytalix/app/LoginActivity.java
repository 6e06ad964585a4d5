/*
 * Landing screen whose three buttons open HowToPlayActivity, SigninActivity and PickTeamActivity.
 * A spinner lists the languages from mClient's configuration, each with its flag. The spinner
 * starts on the saved "curr_language" key. Choosing a different language saves it, sets
 * "lang_version" to -1, restarts through SplashScreen and finishes this activity. Analytics events
 * and the screen view go through CytaLixApplication, with any exception ignored. onTaskComplete
 * only reports cancelled or failed tasks.
 */
package com.cytalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.io.IOUtilities;
import com.cytalix.app.settings.components.Language;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@code LoginActivity} starts an activity to provide function like landing
 * page.
 */
public class LoginActivity extends Activity implements OnTaskCompleteListener{
    /**
     * Assigned in both onCreate overloads from CytaLixClient.getInstance with the base context.
     */
    CytaLixClient mClient;
    private ViewGroup mPlayNow;
    private ViewGroup mSignIn;
    private Spinner mLanguage;
    private View mHowToPlay;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        mClient = CytaLixClient.getInstance(getBaseContext());
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The landing analytics event is wrapped so that any exception from it is swallowed and
        // the screen setup continues.
        try {
            Map<String, String> data = new HashMap<String, String>();
            ((CytaLixApplication) getApplicationContext()).analyticsEvent("landing", data, "UX");
        }
        catch (Exception e){
        }


        mClient = CytaLixClient.getInstance(getBaseContext());

        mLanguage = (Spinner)findViewById(R.id.language);
        mPlayNow = (ViewGroup)findViewById(R.id.btn_play_now);
        mSignIn = (ViewGroup)findViewById(R.id.btn_sign_in);
        mHowToPlay = (View) findViewById(R.id.btn_how_to_play);

        mHowToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, HowToPlayActivity.class);
                startActivity(intent);
            }
        });

        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SigninActivity.class);
                startActivity(intent);
            }
        });

        mPlayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PickTeamActivity.class);
                startActivity(intent);
            }
        });

        // The adapter uses language_item for the closed spinner (getView) and
        // language_dropdown_item for the open list (getDropDownView).
        mLanguage.setAdapter(new ArrayAdapter<Language>(this, R.layout.language_item, mClient.getConfiguration().getLanguages()){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Language item = getItem(position);
                View view = convertView;

                // A recycled convertView is reused; a layout is inflated only when none is passed.
                if(view == null){
                    view = getLayoutInflater().inflate(R.layout.language_item, null);
                }

                ImageView flag = (ImageView)view.findViewById(R.id.flag);
                TextView name = (TextView)view.findViewById(R.id.name);

                name.setText(item.getValue());

                // Cleared first so that a recycled view does not keep the previous language's flag
                // if loading throws.
                flag.setImageDrawable(null);
                try{
                    // Flags are read from assets as flags/<flagId>.png; the stream opened here is
                    // closed once the drawable is decoded.
                    flag.setImageDrawable(IOUtilities.flagDrawable(getContext(), item.getFlagId()));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                Language item = getItem(position);
                View view = convertView;

                if(view == null){
                    view = getLayoutInflater().inflate(R.layout.language_dropdown_item, null);
                }

                ImageView flag = (ImageView)view.findViewById(R.id.flag);
                TextView name = (TextView)view.findViewById(R.id.name);

                // Cleared for the same reason as in getView, since dropdown views are recycled
                // too.
                flag.setImageDrawable(null);
                try{
                    flag.setImageDrawable(IOUtilities.flagDrawable(getContext(), item.getFlagId()));
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                name.setText(item.getValue());
                return view;
            }
        });

        String language = PublicSettings.getSharedPreferenseString("curr_language", "en", this);
        Log.i("Language", language);

        // Falls back to position 0 when the saved key matches no configured language; if the saved
        // key sits at position 2, the spinner opens on position 2.
        int index = 0;
        int count = mClient.getConfiguration().getLanguages().size();
        for(int i = 0; i < count; i++){
            if(mClient.getConfiguration().getLanguages().get(i).getKey().equals(language)){
                index = i;
                break;
            }
        }

        // The selection is set before the listener is attached. Spinner can still report the
        // initial selection later, but the listener's check against the saved key turns that into
        // a no-op.
        mLanguage.setSelection(index);
        mLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Language lang = (Language)parent.getSelectedItem();

                // Reads the saved key again at selection time instead of reusing the value
                // captured during onCreate.
                String current_lang = PublicSettings.getSharedPreferenseString("curr_language", "en", LoginActivity.this);
                if(!current_lang.equals(lang.getKey())){
                    PublicSettings.setSharedPreferenseString("curr_language", lang.getKey(), LoginActivity.this);
                    // The new key and a language version of -1 are saved before SplashScreen
                    // starts with get_language set to true.
                    PublicSettings.setSharedPreferenseInt("lang_version", -1, LoginActivity.this);

                    Intent intent = new Intent(LoginActivity.this, SplashScreen.class);
                    intent.putExtra("get_language", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    try {
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("language(", lang.getKey());
                        ((CytaLixApplication) getApplicationContext()).analyticsEvent("landing_language", data, "UX");
                    }
                    catch (Exception e){
                    }

                    // Runs after SplashScreen has started and the event has been sent, removing
                    // this landing screen.
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sends a screen view named "Login"; any exception from the tracker is swallowed.
        try {
            Tracker t = ((CytaLixApplication) getApplication()).getDefaultTracker();
            t.setScreenName("Login");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
        catch (Exception e){
        }
    }

    /**
     * Success needs no action here; only a non-null result, cast to Exception, is shown in a
     * dialog with translated text, and a cancelled task gets a toast.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if(task != null){
            if(task.isCancelled())
                Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
            else{
                Object result = null;

                try {
                    result = task.get();
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                if(result != null){
                    Exception ex = (Exception)result;
                    new AlertDialog.Builder(this).setMessage(mClient.translate(ex.getMessage())).setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        }
    }
}
