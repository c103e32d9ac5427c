package com.quanevo.bfg.placeholder.videoAds

import android.app.Activity

import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.billing.ActivityObserver
import com.quanevo.bfg.placeholder.videoAds.Yandex.YandexAdsService

/**
 * GameActivity's ad observer: creates the ad service with the activity and hands it the engine's
 * ad calls (JProxy.showVideoAds, showInterstitialAds, loadInterstitialAds). The engine calls from
 * its own thread, and the ad SDK works on the main thread, so each call is run there.
 */
class VideoAdsManager : ActivityObserver() {

    private var activity: Activity? = null
    private var adsService: VideoAdsService? = null

    override fun onCreate() {
        val gameActivity = GameActivity.getGameActivity()
        activity = gameActivity
        adsService = YandexAdsService(gameActivity).also { it.Create() }
    }

    fun showVideoAds() = onMainThread { it.showVideoAds() }

    fun showInterstitialAds() = onMainThread { it.showInterstitialAds() }

    fun loadInterstitialAds() = onMainThread { it.loadInterstitialAds() }

    /**
     * A call made before onCreate has no service to reach and does nothing.
     */
    private fun onMainThread(call: (VideoAdsService) -> Unit) {
        val service = adsService ?: return
        activity?.runOnUiThread { call(service) }
    }
}
