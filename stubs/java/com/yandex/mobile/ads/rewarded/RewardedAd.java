// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): not served by any registry here;
// show plays the ad once: shown, impression, reward, dismissed; a second show fails.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.StandInAds;

public class RewardedAd {
    private RewardedAdEventListener listener;
    private boolean shown;

    RewardedAd() {
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        boolean again = shown;
        shown = true;
        StandInAds.post(() -> {
            if (again) {
                if (listener != null) listener.onAdFailedToShow(new AdError("Ad has already been shown"));
                return;
            }
            if (listener != null) listener.onAdShown();
            if (listener != null) listener.onAdImpression(StandInAds.impression());
            if (listener != null) listener.onRewarded(new Reward(1, "reward"));
            if (listener != null) listener.onAdDismissed();
        });
    }
}
