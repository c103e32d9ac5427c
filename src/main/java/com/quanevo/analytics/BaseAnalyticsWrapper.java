/*
 * Abstract base with one SDK per subclass, driven by AnalyticsWrapper through the same calls it
 * receives; subclasses map event names and implement lifecycle, event, revenue and shutdown calls,
 * while onCreate and activityIsReady default to doing nothing.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

public abstract class BaseAnalyticsWrapper {
    /**
     * Every subclass constructor runs this, so the static instance is whichever wrapper was built
     * last; after init that is the Appsflyer one.
     */
    protected BaseAnalyticsWrapper() {
        BaseAnalyticsWrapper.mInstance = this;
    }

    private static BaseAnalyticsWrapper mInstance;

    public static BaseAnalyticsWrapper getInstance() {
        return mInstance;
    }

    protected abstract String getMappedEventName(String name);

    public void onCreate(Application context) {
    }

    public abstract void init(Application context);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void requestDeepLink(Activity activity);

    public abstract void sendEvent(Activity activity, String name, HashMap<String, Object> data);

    public abstract void sendRevenue(Activity activity, String transactionId, double amount, String currency, String receipt);

    public abstract void sendCustomRevenue(Activity activity, String name, String transactionId, double amount, String currency, String receipt, String signature);

    public abstract void sendRevenueAds(Activity activity, AdsDataModel attributes);


    /**
     * Default screen report: sends a "CurrentScreen" event whose "name" is the screen through the
     * subclass's sendEvent, without passing through getMappedEventName.
     */
    public void setCurrentScreen(Activity activity, String screen) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("name", screen);
        sendEvent(activity, "CurrentScreen", data);
    }

    public void activityIsReady(Activity activity) {
    }

    public abstract void shutdown(Activity activity);
}
