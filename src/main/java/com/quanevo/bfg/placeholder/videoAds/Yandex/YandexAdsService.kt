/*
 * Adapts the Yandex rewarded and interstitial helpers to VideoAdsService by forwarding each show
 * call to the matching helper. Create must run before any show call, because it builds both
 * loaders and starts their first requests.
 */
package com.quanevo.bfg.placeholder.videoAds.Yandex

import android.app.Activity

import com.quanevo.bfg.placeholder.videoAds.VideoAdsService

class YandexAdsService(activity: Activity) : VideoAdsService() {

    var rewardListener = YandexVideoAdsListener(activity)
    var interstitialListener = YandexInterstitialAdsListener(activity)

    override fun Create() {
        super.Create()

        rewardListener.create()
        interstitialListener.create()
    }

    override fun showVideoAds() {
        rewardListener.showAd()
    }

    /**
     * The placement name is ignored, so both overloads behave the same.
     */
    override fun showVideoAds(placementName: String?) {
        rewardListener.showAd()
    }

    override fun showInterstitialAds() {
        interstitialListener.showAd()
    }

    override fun showInterstitialAds(placementName: String?) {
        interstitialListener.showAd()
    }

    /**
     * Nothing to do here: the helper loads in create and again after each shown ad.
     */
    override fun loadInterstitialAds() {
        // NOP
    }
}
