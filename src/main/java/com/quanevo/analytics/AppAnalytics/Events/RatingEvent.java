package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * The player's answer to the rate prompt, in the "rate" parameter: one of the EVENT_PARAM_RATE_*
 * values.
 */
public class RatingEvent extends SessionEvent {
    public static final String EVENT_NAME = "rating";
    public static final String EVENT_PARAM_RATE = "rate";

    public static final String EVENT_PARAM_RATE_YES = "yes";
    public static final String EVENT_PARAM_RATE_NO = "no";
    public static final String EVENT_PARAM_RATE_NEVER = "never";

    public RatingEvent(Activity activity, String rate) {
        this(activity, EVENT_NAME, rate);
    }

    protected RatingEvent(Activity activity, String eventName, String rate) {
        super(activity, eventName);
        addParam(EVENT_PARAM_RATE, rate);
    }
}
