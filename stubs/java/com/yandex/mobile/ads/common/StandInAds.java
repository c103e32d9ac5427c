// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): not served by any registry here;
// what the stand-in loaders and ads share: ad units load unless blank, and every answer reaches
// the listener later on the main thread, as the SDK's do.
package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;

public final class StandInAds {
    public static final int ERROR_INVALID_REQUEST = 1;

    private StandInAds() {
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Null when the request can load, else the error the load answers. */
    public static AdRequestError check(AdRequestConfiguration configuration) {
        String adUnitId = configuration.getAdUnitId();
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new AdRequestError(ERROR_INVALID_REQUEST, "Ad unit id is empty");
        }
        return null;
    }

    public static ImpressionData impression() {
        return new ImpressionData() {
        };
    }
}
