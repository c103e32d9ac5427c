/*
 * Keeps one rewarded ad loaded from the ad unit set in BuildConfig and reports its lifecycle to
 * the game. create builds the loader with a listener that stores each loaded ad, then sends the
 * first request. showAd attaches callbacks that push message 8000, with different string
 * arguments, to the game's native message processor, and then shows the ad. After the ad is
 * dismissed or fails to show, the stored ad is cleared and a new request is made, so the next
 * showAd uses a fresh ad. create must run before showAd.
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
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

class YandexVideoAdsListener(private val mainActivity: Activity) {

    private val TAG = "YandexRewardAds"

    private var rewardedAdLoader: RewardedAdLoader? = null
    private var rewardAd: RewardedAd? = null

    fun create() {
        rewardedAdLoader = RewardedAdLoader(mainActivity)

        rewardedAdLoader?.setAdLoadListener(object : RewardedAdLoadListener {
            override fun onAdLoaded(rewarded: RewardedAd) {
                rewardAd = rewarded
                Log.d(TAG, ": successfully load")
            }

            // Only logs. rewardAd stays null, so a later showAd shows nothing and sends the game
            // no message.
            override fun onAdFailedToLoad(error: AdRequestError) {
                Log.e(TAG, ": failed to load")
            }
        })

        loadRewardedAd()
    }

    private fun loadRewardedAd() {
        val adRequestConfiguration = AdRequestConfiguration.Builder(BuildConfig.YANDEX_REWARDED_AD_UNIT).build()
        rewardedAdLoader?.loadAd(adRequestConfiguration)
    }

    fun showAd() {
        rewardAd?.setAdEventListener(object : RewardedAdEventListener {
            override fun onAdShown() {
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, "2")
                Log.d(TAG, ": On ad shown")
            }

            override fun onAdFailedToShow(adError: AdError) {
                // Failure and dismissal both send "4", so the game gets the same closing signal
                // either way before the reload starts.
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, "4")
                reloadAd()
                Log.d(TAG, ": On ad failed to show")
            }

            override fun onAdDismissed() {
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, "4")
                reloadAd()
                Log.d(TAG, ": On ad dismissed")
            }

            override fun onAdClicked() {
                Log.d(TAG, ": On ad clicked")
            }

            override fun onAdImpression(impressionData: ImpressionData?) {
                Log.d(TAG, ": On ad impression")
            }

            override fun onRewarded(reward: Reward) {
                // "3" is sent separately from the "4" sent on dismissal, so a completed view that
                // is then closed produces both messages.
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, "3")
                Log.d(TAG, ": On ad rewarded")
            }
        })

        rewardAd?.show(mainActivity)
    }

    private fun reloadAd() {
        // Detaching the listener and dropping the reference stops the used ad's callbacks from
        // reaching the game and prevents it from being shown again.
        destroyRewardedAd()
        loadRewardedAd()
    }

    private fun destroyRewardedAd() {
        rewardAd?.setAdEventListener(null)
        rewardAd = null
    }
}
