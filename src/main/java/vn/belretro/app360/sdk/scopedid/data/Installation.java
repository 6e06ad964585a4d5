/*
 * Captures a snapshot of the current app, device and attribution data when it is constructed,
 * drawing on DeviceHelper, BuildHelper and App360Properties. The constructor is private, so in
 * this class getCurrentInstallation is the way to build one, always from App360SDK.getContext().
 * The campaign and the channel values both come from one App360Properties result, so the UTM
 * fields match the source recorded in _utm_origin. _id and _metadata are not assigned by the
 * constructor.
 */
package vn.belretro.app360.sdk.scopedid.data;

import android.content.Context;

import java.io.IOException;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.scopedid.BuildHelper;
import vn.belretro.app360.sdk.scopedid.DeviceHelper;

public class Installation
{
    /**
     * Left unset by the constructor; getUid returns it as it stands, which is null for an instance
     * built here.
     */
    String _id;
    Metadata _metadata;

    String _timeZone;
    String _language;
    String _appName;
    String _appVersion;
    String _appIdentifier;
    String _deviceId;
    String _deviceBrand;
    String _deviceModel;
    int[] _screenSize;
    String _networkOperator;

    String _channel;
    String _sub_channel;
    String _utm_origin;

    String _utm_campaign;
    String _utm_source;
    String _utm_medium;
    String _utm_term;
    String _utm_content;

    /**
     * The context parameter is used only for App360Properties; the app and device lookups use
     * App360SDK.getContext() directly.
     */
    private Installation(Context context) throws IOException
    {
        _timeZone = DeviceHelper.getTimeZone();
        _language = DeviceHelper.getLanguage();
        _appName = BuildHelper.getAppName(App360SDK.getContext());
        _appVersion = BuildHelper.getAppVersion(App360SDK.getContext());
        _appIdentifier = BuildHelper.getAppPackage(App360SDK.getContext());
        _deviceId = DeviceHelper.getDeviceId(App360SDK.getContext());
        _deviceBrand = DeviceHelper.getDeviceBrand();
        _deviceModel = DeviceHelper.getDeviceModel();
        _screenSize = DeviceHelper.getScreenSize(App360SDK.getContext());
        _networkOperator = DeviceHelper.getNetworkOperator(App360SDK.getContext());

        // An IOException from App360Properties.getProperties propagates out of the constructor and
        // out of getCurrentInstallation.
        App360Properties app360Properties = App360Properties.getProperties(context);
        Campaign campaign = app360Properties.getCampaign();

        _channel = app360Properties.getChannel();
        _sub_channel = app360Properties.getSubChannel();
        _utm_origin = app360Properties.getUtmOrigin();

        // These come from the same campaign App360Properties chose, either the stored referrer
        // campaign or the BuildHelper one.
        _utm_campaign = campaign.getUtmCampaign();
        _utm_source = campaign.getUtmSource();
        _utm_medium = campaign.getUtmMedium();
        _utm_term = campaign.getUtmTerm();
        _utm_content = campaign.getUtmContent();
    }

    public static Installation getCurrentInstallation() throws IOException
    {
        Installation installation = new Installation(App360SDK.getContext());
        return installation;
    }

    public String getUid()
    {
        return _id;
    }
}
