package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

/**
 * The answer given the first time the rate prompt is shown; same parameter as RatingEvent.
 */
public class RatingFirstTimeEvent extends RatingEvent {
    public static final String EVENT_NAME = "rating_first_time";

    public RatingFirstTimeEvent(Activity activity, String rate) {
        super(activity, EVENT_NAME, rate);
    }
}
