package com.quanevo.analytics.roi.ads;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.quanevo.analytics.AdsDataModel;
import com.quanevo.analytics.roi.RoiDependency;

import java.util.HashMap;

/**
 * Ad revenue measured by AppsFlyer (ROI360), for impressions reported in AppLovin MAX's terms
 * (AdsDataModel: mediation platform, network, format, ad unit, revenue). While one is started,
 * AnalyticsWrapper.sendRevenueAds reaches AppsFlyer as "af_ad_revenue" through logAdRevenue;
 * revenue of test (sandbox) ads is not reported.
 */
public class AppsFlyerAdsAppLovinImpl implements RoiDependency {
    private static final String TAG = "AppsFlyerAdsRoi";
    public static final String EVENT_AD_REVENUE = "af_ad_revenue";

    private static volatile AppsFlyerAdsAppLovinImpl sStarted = null;
    private boolean mSandbox = false;

    @Override
    public void start(Context context, boolean isSandbox) {
        mSandbox = isSandbox;
        sStarted = this;
    }

    @Override
    public void stop() {
        if (sStarted == this) {
            sStarted = null;
        }
    }

    public static void logAdRevenue(Context context, AdsDataModel ad) {
        AppsFlyerAdsAppLovinImpl started = sStarted;
        if (started == null || started.mSandbox) {
            Log.d(TAG, "Ad revenue not reported: not started, or sandbox");
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, ad.getValue());
        values.put(AFInAppEventParameterName.CURRENCY, ad.getCurrency());
        values.put(AFInAppEventParameterName.AD_REVENUE_MEDIATED_NETWORK_NAME, ad.getAdPlatform());
        values.put(AFInAppEventParameterName.AD_REVENUE_NETWORK_NAME, ad.getAdSource());
        values.put(AFInAppEventParameterName.AD_REVENUE_AD_TYPE, ad.getAdFormat());
        values.put(AFInAppEventParameterName.AD_REVENUE_PLACEMENT_ID, ad.getAdUnitName());
        AppsFlyerLib.getInstance().logEvent(context, EVENT_AD_REVENUE, values);
    }
}
