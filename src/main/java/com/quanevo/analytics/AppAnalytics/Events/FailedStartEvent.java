package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * Sent when the previous launch began starting the game and never finished, with the device it
 * failed on.
 */
public class FailedStartEvent extends SessionEvent {
    public static final String EVENT_NAME = "failed_start";

    public FailedStartEvent(Activity activity) {
        super(activity, EVENT_NAME);
        FirstStartDeviceInfoEvent.addDeviceParams(this, activity);
    }
}
