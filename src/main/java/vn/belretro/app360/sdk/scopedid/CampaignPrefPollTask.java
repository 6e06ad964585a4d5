/*
 * Performs one poll of a timer that waits for the campaign preference. A run reports true once the
 * preference is present, or false after ten misses, and then cancels the timer.
 */
package vn.belretro.app360.sdk.scopedid;

import java.util.Timer;
import java.util.TimerTask;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.scopedid.data.App360Properties;

final class CampaignPrefPollTask extends TimerTask {
  int attempts = 0;
  final SessionManager.OnWaitingCampaignPrefListener listener;
  final Timer timer;

  CampaignPrefPollTask(SessionManager.OnWaitingCampaignPrefListener listener, Timer timer) {
    this.listener = listener;
    this.timer = timer;
  }

  @Override public void run() {
    // give up after 10 polls
    if (this.attempts >= 10) {
      this.listener.onFinish(false);
      this.timer.cancel();
      this.timer.purge(); // clear it out
    } else if (App360Properties.haveCampaignPref(App360SDK.getContext())) {
      this.listener.onFinish(true);
      this.timer.cancel();
      this.timer.purge();
    } else {
      this.attempts++; // increase attempts
    }
  }
}
