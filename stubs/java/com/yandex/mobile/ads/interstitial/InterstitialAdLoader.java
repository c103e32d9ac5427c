// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): not served by any registry here;
// a load answers onAdLoaded with a new ad, or onAdFailedToLoad for a blank ad unit.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.StandInAds;

public class InterstitialAdLoader {
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        StandInAds.post(() -> {
            if (listener == null) {
                return;
            }
            AdRequestError error = StandInAds.check(configuration);
            if (error != null) {
                listener.onAdFailedToLoad(error);
            } else {
                listener.onAdLoaded(new InterstitialAd());
            }
        });
    }
}
