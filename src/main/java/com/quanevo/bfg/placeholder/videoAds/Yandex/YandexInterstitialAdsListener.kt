/*
 * Keeps one interstitial ad loaded from the ad unit set in BuildConfig and shows it on request.
 * create builds the loader, registers a load listener that stores each loaded ad and notifies the
 * game, then sends the first request. showAd attaches event callbacks and shows the stored ad.
 * When the ad is dismissed or fails to show, the stored ad is dropped and a new request goes out
 * on the same loader. create must run first, since the loader and listener it sets serve every
 * later request.
 */
package com.quanevo.bfg.placeholder.videoAds.Yandex

import android.app.Activity
import android.util.Log

import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.cc5.BuildConfig
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

class YandexInterstitialAdsListener(private val mainActivity: Activity) {

    private val TAG = "YandexInterstitialAds"

    private var interstitialAdLoader: InterstitialAdLoader? = null
    private var interstitialAd: InterstitialAd? = null

    fun create() {
        interstitialAdLoader = InterstitialAdLoader(mainActivity)

        interstitialAdLoader?.setAdLoadListener(object : InterstitialAdLoadListener {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
                // Tells the game an interstitial is ready by pushing message 8000 with argument
                // "15".
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, "15")
                Log.d(TAG, ": successfully load")
            }

            // Only logs. interstitialAd is still null here, either from the start or because
            // reloadAd cleared it, so showAd does nothing until a later load succeeds.
            override fun onAdFailedToLoad(error: AdRequestError) {
                Log.e(TAG, ": failed to load")
            }
        })

        loadInterstitialAd()
    }

    /**
     * With no loaded ad, both null-checked calls are skipped and nothing is shown. The listener is
     * attached just before show, so the callbacks apply to the ad about to be displayed.
     */
    fun showAd() {
        interstitialAd?.setAdEventListener(object : InterstitialAdEventListener {
            override fun onAdShown() {
                Log.d(TAG, ": On ad shown")
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, "13")
            }

            override fun onAdFailedToShow(adError: AdError) {
                Log.d(TAG, ": On ad failed to show")
                reloadAd()
            }

            override fun onAdDismissed() {
                Log.d(TAG, ": On ad dismissed")
                reloadAd()
            }

            override fun onAdClicked() {
                Log.d(TAG, ": On ad clicked")
            }

            override fun onAdImpression(impressionData: ImpressionData?) {
                Log.d(TAG, ": On ad impression")
            }
        })
        interstitialAd?.show(mainActivity)

    }

    private fun loadInterstitialAd() {
        val adRequestConfiguration = AdRequestConfiguration.Builder(BuildConfig.YANDEX_INTERSTITIAL_AD_UNIT).build()
        interstitialAdLoader?.loadAd(adRequestConfiguration)
    }

    private fun reloadAd() {
        // Clearing the reference before the new request stops showAd from showing the used ad
        // again while the request is pending.
        destroyInterstitialAd()
        loadInterstitialAd()
    }

    private fun destroyInterstitialAd() {
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null
    }

}
