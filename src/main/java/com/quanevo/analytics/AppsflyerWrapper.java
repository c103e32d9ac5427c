package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.quanevo.analytics.roi.ads.AppsFlyerAdsAppLovinImpl;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer provider. AnalyticsWrapper.init registers it for every store. It starts the AppsFlyer
 * SDK with the config's APPSFLYER_KEY, and keeps the link of the last deep link that opened the
 * app under AnalyticsWrapper.LAST_RECEIVED_DEEPLINK.
 */
public class AppsflyerWrapper extends BaseAnalyticsWrapper {

    private static final String TAG = "AppsflyerWrapper";

    private final AppsFlyerConversionListener mConversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            Log.d(TAG, "Conversion data: " + conversionData);
        }

        @Override
        public void onConversionDataFail(String error) {
            Log.w(TAG, "Conversion data failed: " + error);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            // "link" is the whole deep link that opened the app.
            String link = attributionData.get("link");
            if (link != null) {
                AnalyticsWrapper.saveString(AnalyticsWrapper.LAST_RECEIVED_DEEPLINK, link);
            }
        }

        @Override
        public void onAttributionFailure(String error) {
            Log.w(TAG, "Deep link attribution failed: " + error);
        }
    };

    @Override
    public void init(Application context) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // DEBUG is boxed and may be unset (null): only TRUE turns the SDK's debug log on.
        appsFlyer.setDebugLog(Boolean.TRUE.equals(AnalyticsWrapper.isDebug()));
        appsFlyer.init(AnalyticsWrapper.mAnalyticsConfig.getAPPSFLYER_KEY(), mConversionListener, context);
        appsFlyer.start(context);
    }

    @Override
    public void onPause(Activity activity) {
        // Nothing to do: once started, AppsFlyer follows the app's sessions by itself.
    }

    @Override
    public void onResume(Activity activity) {
        // Nothing to do: see onPause.
    }

    /**
     * Resolves the link the activity was opened with, if any; the result arrives in
     * onAppOpenAttribution.
     */
    @Override
    public void requestDeepLink(Activity activity) {
        Uri link = activity.getIntent() != null ? activity.getIntent().getData() : null;
        if (link != null) {
            AppsFlyerLib.getInstance().performOnAppAttribution(activity, URI.create(link.toString()));
        }
    }

    @Override
    public void sendEvent(Activity activity, String name, HashMap<String, Object> data) {
        AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), name, data);
    }

    /**
     * AnalyticsWrapper passes the product id as transactionId and the order id as receipt.
     */
    @Override
    public void sendRevenue(Activity activity, String transactionId, double amount, String currency, String receipt) {
        AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), AFInAppEventType.PURCHASE,
                revenueValues(amount, currency, transactionId, receipt));
    }

    /**
     * Logged under the custom name; the product is the receipt and the order the transaction id,
     * as GameActivity passes them for a YooKassa purchase.
     */
    @Override
    public void sendCustomRevenue(Activity activity, String name, String transactionId, double amount, String currency, String receipt, String signature) {
        AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), name,
                revenueValues(amount, currency, receipt, transactionId));
    }

    @Override
    public void sendRevenueAds(Activity activity, AdsDataModel attributes) {
        AppsFlyerAdsAppLovinImpl.logAdRevenue(activity.getApplicationContext(), attributes);
    }

    /**
     * The conversion listener holds this wrapper, so it is released when the game shuts down.
     */
    @Override
    public void shutdown(Activity activity) {
        AppsFlyerLib.getInstance().unregisterConversionListener();
    }

    @Override
    protected String getMappedEventName(String name) {
        // The common "PURCHASE" is AppsFlyer's own purchase event; other names pass unchanged.
        if ("PURCHASE".equals(name)) {
            return AFInAppEventType.PURCHASE;
        }
        return name;
    }

    private static Map<String, Object> revenueValues(double amount, String currency, String productId, String orderId) {
        HashMap<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, amount);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        values.put(AFInAppEventParameterName.CONTENT_ID, productId);
        values.put(AFInAppEventParameterName.ORDER_ID, orderId);
        return values;
    }
}
