/*
 * Handles the install-referrer broadcast. It saves the raw referrer string and parses it as
 * key=value pairs. When utm_source marks a league invitation, it stores the utm_medium value. It
 * then logs the referrer and passes the same intent to CampaignTrackingReceiver. Each stage has
 * its own try block, so a parsing failure does not stop the log or the forwarding.
 */
package com.cytalix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cytalix.app.components.PublicSettings;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.net.URLDecoder;
import java.util.HashMap;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {




        try{
            if(intent.hasExtra("referrer")){
                String referrer = intent.getStringExtra("referrer");
                // Saved before parsing, so the raw string is kept even if parsing throws.
                PublicSettings.setSharedPreferenseString("install_referrer", referrer, context.getApplicationContext() );
                // The referrer is expected as URL-encoded key=value pairs joined by '&'. A pair
                // without '=' or with an empty value is kept with an empty value.
                String[] values = referrer.split("&");
                HashMap<String, String> data = new HashMap<>();
                for(String val:values){
                    String[] s = val.split("=");
                    data.put(URLDecoder.decode(s[0], "UTF-8"), s.length > 1 ? URLDecoder.decode(s[1], "UTF-8") : "");
                }
                // If utm_source is absent, get returns null and this call throws. The outer catch
                // then ends parsing without storing an invite.
                if(data.get("utm_source").equals("invitation-league")){
                    PublicSettings.setSharedPreferenseString("install_referrer_league_invite", data.get("utm_medium"), context.getApplicationContext() );
                }

            }
        }catch (Exception e){

        }

        try{
            Log.d("GAv4",  "Broadcast received: " + intent.getExtras().getString("referrer"));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            new CampaignTrackingReceiver().onReceive(context, intent);
        }catch (Exception e){

        }

    }
}
