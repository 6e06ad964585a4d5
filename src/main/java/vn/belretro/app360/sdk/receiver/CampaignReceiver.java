/*
 * Handles an incoming broadcast by turning its intent into a Campaign and persisting that campaign
 * with the receiving context; it does nothing else.
 */
package vn.belretro.app360.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.belretro.app360.sdk.scopedid.data.Campaign;

public class CampaignReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    Campaign campaign = Campaign.getCampaignFromIntent(intent);
    Campaign.saveCampaign(campaign, context);
  }
}
