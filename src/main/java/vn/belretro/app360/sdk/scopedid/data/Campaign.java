/*
 * Holds install attribution as five UTM fields plus an app360 channel and sub-channel. The key
 * constants serve both as parameter names in the referrer string and as SharedPreferences keys, so
 * the same names link parsing, saving and loading. getCampaignFromIntent parses the Intent's
 * "referrer" string extra; saveCampaign writes all seven fields to the preferences file named
 * after App360SDK's class, and getCampaignFromPreference reads them back. isValid tells callers
 * whether any UTM data is present.
 */
package vn.belretro.app360.sdk.scopedid.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import vn.belretro.app360.sdk.App360SDK;

public class Campaign
{
    /**
     * Renaming any of these keys changes both which referrer parameters are picked up and which
     * stored preference values are found, so values saved under an old key would no longer be
     * read.
     */
    public static final String APP360CHANEL = "app360_channel";
    public static final String APP360SUBCHANEL = "app360_sub_channel";
    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_CONTENT = "utm_content";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_TERM = "utm_term";
    
    private String app360Chanel;
    private String app360SubChanel;
    private String utmCampaign;
    private String utmContent;
    private String utmMedium;
    private String utmSource;
    private String utmTerm;

    /**
     * Used only by getCampaignFromIntent; every field starts as null until set.
     */
    private Campaign(){}

    public Campaign(String utmCampaign, String utmSource, String utmMedium, String utmTerm, String utmContent) {
        this.utmCampaign = utmCampaign;
        this.utmSource = utmSource;
        this.utmMedium = utmMedium;
        this.utmTerm = utmTerm;
        this.utmContent = utmContent;
    }

    public Campaign(String utmCampaign, String utmSource, String utmMedium, String utmTerm, String utmContent,
                    String app360Chanel, String app360SubChanel) {
        this.utmCampaign = utmCampaign;
        this.utmSource = utmSource;
        this.utmMedium = utmMedium;
        this.utmTerm = utmTerm;
        this.utmContent = utmContent;
        this.app360Chanel = app360Chanel;
        this.app360SubChanel = app360SubChanel;
    }

    public static Campaign getCampaignFromIntent(Intent intent) {
        Campaign campaign = new Campaign();
        String referrer = intent.getStringExtra("referrer");
        // A missing extra is treated as an empty string, which getValues turns into an empty map,
        // so every field is set to null; a key absent from the referrer also gives null. Values
        // are stored exactly as split, without URL decoding.
        Map<String, String> values = getValues(referrer == null ? "" : referrer);
        campaign.setUtmCampaign(values.get(UTM_CAMPAIGN));
        campaign.setUtmSource(values.get(UTM_SOURCE));
        campaign.setUtmMedium(values.get(UTM_MEDIUM));
        campaign.setUtmTerm(values.get(UTM_TERM));
        campaign.setUtmContent(values.get(UTM_CONTENT));
        campaign.setApp360Chanel(values.get(APP360CHANEL));
        campaign.setApp360SubChanel(values.get(APP360SUBCHANEL));
        return campaign;
    }

    public static Campaign getCampaignFromPreference(SharedPreferences prefs) {
        // Each key missing from the preferences comes back as the empty string rather than null.
        String utmCampaign = prefs.getString(Campaign.UTM_CAMPAIGN, "");
        String utmSource = prefs.getString(Campaign.UTM_SOURCE, "");
        String utmMedium = prefs.getString(Campaign.UTM_MEDIUM, "");
        String utmTerm = prefs.getString(Campaign.UTM_TERM, "");
        String utmContent = prefs.getString(Campaign.UTM_CONTENT, "");
        String app360Chanel = prefs.getString(Campaign.APP360CHANEL, "");
        String app360SubChanel = prefs.getString(Campaign.APP360SUBCHANEL, "");
        return new Campaign(utmCampaign, utmSource, utmMedium, utmTerm, utmContent, app360Chanel, app360SubChanel);
    }
    
    /**
     * Splits on "&" and then "=", keeping only pairs that split into exactly two parts. For
     * example, "utm_source=google&utm_medium=cpc&flag&a=b=c" gives {utm_source=google,
     * utm_medium=cpc}; "flag" and "a=b=c" are dropped, and "x=" is dropped too because split
     * discards the trailing empty part. If a key repeats, the later value wins.
     */
    private static Map<String, String> getValues(String referrer) {
        Map<String, String> val = new HashMap<>();
        String[] params = referrer.split("&");
        for (String s : params) {
            String[] item = s.split("=");
            if (item != null && item.length == 2) {
                val.put(item[0], item[1]);
            }
        }
        return val;
    }

    public static void saveCampaign(Campaign campaign, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(App360SDK.class.getName(), Context.MODE_PRIVATE);
        // commit writes synchronously before returning; its boolean success result is not checked.
        prefs.edit()
                .putString(UTM_CAMPAIGN, campaign.getUtmCampaign())
                .putString(UTM_SOURCE, campaign.getUtmSource())
                .putString(UTM_MEDIUM, campaign.getUtmMedium())
                .putString(UTM_TERM, campaign.getUtmTerm())
                .putString(UTM_CONTENT, campaign.getUtmContent())
                .putString(APP360CHANEL, campaign.getApp360Chanel())
                .putString(APP360SUBCHANEL, campaign.getApp360SubChanel())
                .commit();

    }

    public String getApp360Chanel() {
        return app360Chanel;
    }

    public String getApp360SubChanel() {
        return app360SubChanel;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public String getUtmContent() {
        return utmContent;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public String getUtmTerm() {
        return utmTerm;
    }

    public boolean isValid() {
        // Joins the five UTM fields and trims the result, so the campaign counts as valid when any
        // one of them has a non-blank value; for example, all empty strings give "" and fail,
        // while utmSource "google" alone passes.
        String s = utmSource + utmMedium + utmCampaign + utmContent + utmTerm;
        return !TextUtils.isEmpty(s.trim());
    }

    public void setApp360Chanel(String app360Chanel) {
        this.app360Chanel = app360Chanel;
    }

    public void setApp360SubChanel(String app360SubChanel) {
        this.app360SubChanel = app360SubChanel;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }
}
