/*
 * Google Play wrapper that forwards events to Firebase Analytics, turning data maps into Bundles
 * through AnalyticsWrapper.hashMapToBundle. init starts Firebase from the application context, and
 * each resume checks Google Play services and asks the user to install or update them when they
 * are missing or outdated. Plain revenue, pause, deeplink and shutdown calls do nothing here.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class FirebaseWrapper extends BaseAnalyticsWrapper {

    private static final String TAG = "FirebaseWrapper";

    @Override
    public void init(Application context) {
        FirebaseApp.initializeApp(context.getApplicationContext());
        setFirebaseServices();
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        checkGooglePlayAvailability(activity);
    }

    @Override
    public void requestDeepLink(Activity activity) {
    }

    @Override
    public void sendEvent(Activity activity, String name, HashMap<String, Object> data) {
        // Dots become underscores, so "level.start" is logged as "level_start"; the name must be
        // non-null.
        FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent(name.replace(".", "_"), AnalyticsWrapper.hashMapToBundle(data));
    }

    /**
     * Does nothing, so purchases reach Firebase only through sendCustomRevenue.
     */
    @Override
    public void sendRevenue(Activity activity, String transactionId, double amount, String currency, String signature) {
    }

    /**
     * Logs under the given name as is, without the dot replacement sendEvent applies; product_id
     * carries the receipt, payment_id the signature, and the amount goes in as a double.
     */
    @Override
    public void sendCustomRevenue(Activity activity, String name, String transactionId, double amount, String currency, String receipt, String signature) {
        Context context = activity.getApplicationContext();
        HashMap<String, Object> data = new HashMap<>();
        data.put("product_id", receipt);
        data.put("product_price", amount);
        data.put("payment_id", signature);
        FirebaseAnalytics.getInstance(context).logEvent(name, AnalyticsWrapper.hashMapToBundle(data));
    }

    /**
     * Any attribute whose value is null or not a String, Integer, Float or Double is left out by
     * hashMapToBundle.
     */
    @Override
    public void sendRevenueAds(Activity activity, AdsDataModel attributes) {
        FirebaseAnalytics
                .getInstance(activity.getApplicationContext())
                .logEvent("ad_impression", AnalyticsWrapper.hashMapToBundle(new HashMap<String, Object>() {
                    {
                        put("ad_platform", attributes.getAdPlatform());
                        put("ad_source", attributes.getAdSource());
                        put("ad_format", attributes.getAdFormat());
                        put("ad_unit_name", attributes.getAdUnitName());
                        put("value", attributes.getValue());
                        put("currency", attributes.getCurrency());
                    }
                }));
    }
    /**
     * Replaces the base class default: reports a Firebase screen_view event keyed by screen_name
     * through this class's sendEvent.
     */
    @Override
    public void setCurrentScreen(Activity activity, String screen) {
        FirebaseAnalytics.getInstance(activity.getApplicationContext());

        sendEvent(activity, FirebaseAnalytics.Event.SCREEN_VIEW, new HashMap<String, Object>() {
            {
                put("screen_name", screen);
            }
        });


    }

    @Override
    public void shutdown(Activity activity) {

    }

    /**
     * Only the exact name "PURCHASE" maps to Firebase's purchase event; a null name throws.
     */
    @Override
    protected String getMappedEventName(String name) {
        if (name.equals("PURCHASE")) {
            return FirebaseAnalytics.Event.PURCHASE;
        }
        return name;
    }

    private void setFirebaseServices() {
    }

    private void checkGooglePlayAvailability(Activity activity) {
        // Other results, such as a disabled service, lead to no prompt.
        int playAvailableResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (playAvailableResult == ConnectionResult.SERVICE_MISSING
                || playAvailableResult == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
        }
    }
}
