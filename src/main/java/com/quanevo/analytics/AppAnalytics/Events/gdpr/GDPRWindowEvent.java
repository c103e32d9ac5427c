package com.quanevo.analytics.AppAnalytics.Events.gdpr;

import android.app.Activity;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * A step of the consent (GDPR) window, named by the caller: for example "window_GDPR_EU" when
 * consent was obtained, "window_GDPR_error" when the consent request or form failed.
 */
public class GDPRWindowEvent extends SessionEvent {

    public GDPRWindowEvent(String eventName, Activity activity) {
        super(activity, eventName);
    }

    /**
     * Sends the event on behalf of the given activity instead of the one it was made with.
     */
    public void sendEvent(Activity activity) {
        AnalyticsWrapper.sendEvent(activity, mName, mParams);
    }
}
