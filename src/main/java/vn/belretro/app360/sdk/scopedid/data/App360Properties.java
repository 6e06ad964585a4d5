/*
 * Builds the channel, sub-channel and campaign attribution for the app, preferring a campaign
 * stored in the SDK's private shared preferences and otherwise falling back to values supplied by
 * BuildHelper. getProperties initialises BuildHelper, reads the stored campaign and keeps it only
 * if Campaign.isValid accepts it, recording which source won in utmOrigin. Channel and sub-channel
 * are then chosen one by one from the winning campaign, each falling back to BuildHelper when
 * empty. haveCampaignPref reads the same preferences file but tests only the stored channel.
 */
package vn.belretro.app360.sdk.scopedid.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.scopedid.BuildHelper;

public class App360Properties
{
    public static final String CHANNEL_KEY = "channel";
    public static final String SUB_CHANNEL_KEY = "sub_channel";

    private String channel;
    private String subChannel;
    private Campaign campaign;
    private String utmOrigin;

    public static App360Properties getProperties(Context context) throws IOException {
        App360Properties app360Properties = new App360Properties();
        // BuildHelper is initialised before any of its getters below are used.
        BuildHelper.init(context);
        SharedPreferences preferences = context.getSharedPreferences(App360SDK.class.getName(), Context.MODE_PRIVATE);
        Campaign campaign = Campaign.getCampaignFromPreference(preferences);
        // The stored campaign is kept only when at least one UTM field is non-blank; for example,
        // a preferences file with no UTM keys reads back as all empty strings, fails isValid, and
        // the BuildHelper campaign is used with origin "cfg_file".
        if (!campaign.isValid()) {
            campaign = BuildHelper.getCampaign();
            app360Properties.setCampaign(campaign);
            app360Properties.setUtmOrigin("cfg_file");
        } else {
            app360Properties.setCampaign(campaign);
            app360Properties.setUtmOrigin("install_referrer");
        }
        
        // The channel is taken from whichever campaign won above, so a stored campaign that has
        // UTM data but no app360 channel still gets the BuildHelper channel.
        if (TextUtils.isEmpty(campaign.getApp360Chanel())) {
            app360Properties.setChannel(BuildHelper.getChannel());
        } else {
            app360Properties.setChannel(campaign.getApp360Chanel());
        }
        if (TextUtils.isEmpty(campaign.getApp360SubChanel())) {
            app360Properties.setSubChannel(BuildHelper.getSubChannel());
        } else {
            app360Properties.setSubChannel(campaign.getApp360SubChanel());
        }
        return app360Properties;
    }

    /**
     * Tests only the stored app360 channel, not the UTM fields, so it can differ from
     * getProperties: a stored utm_source with no channel returns false here while getProperties
     * still keeps the stored campaign.
     */
    public static boolean haveCampaignPref(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(App360SDK.class.getName(), Context.MODE_PRIVATE);
        Campaign campaign = Campaign.getCampaignFromPreference(preferences);
        return !TextUtils.isEmpty(campaign.getApp360Chanel());
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public String getUtmOrigin() {
        return utmOrigin;
    }

    public void setUtmOrigin(String utmOrigin) {
        this.utmOrigin = utmOrigin;
    }
}
