package com.quanevo.bfg.placeholder.videoAds

import android.util.Log

/**
 * Base of the ad network services that VideoAdsManager drives: rewarded video and interstitial
 * ads. Create() runs once before any show or load; subclasses extend it with their own setup.
 */
abstract class VideoAdsService {

    open fun Create() {
        Log.d(TAG, "Create ${javaClass.simpleName}")
    }

    abstract fun showVideoAds()

    abstract fun showVideoAds(placementName: String?)

    abstract fun showInterstitialAds()

    abstract fun showInterstitialAds(placementName: String?)

    abstract fun loadInterstitialAds()

    companion object {
        private const val TAG = "VideoAdsService"
    }
}
