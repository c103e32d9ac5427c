package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

import java.util.Locale;

/**
 * Sent once, on the first launch of an install: what device the game runs on.
 */
public class FirstStartDeviceInfoEvent extends SessionEvent {
    public static final String EVENT_NAME = "first_start_device_info";

    public FirstStartDeviceInfoEvent(Activity activity) {
        super(activity, EVENT_NAME);
        addDeviceParams(this, activity);
    }

    /**
     * Maker, model, Android version and API level, language, screen size in pixels
     * ("width x height") and total memory in MB.
     */
    static void addDeviceParams(SessionEvent event, Activity activity) {
        event.addParam("device_manufacturer", Build.MANUFACTURER);
        event.addParam("device_model", Build.MODEL);
        event.addParam("os_version", Build.VERSION.RELEASE);
        event.addParam("api_level", Build.VERSION.SDK_INT);
        event.addParam("language", Locale.getDefault().getLanguage());

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        event.addParam("screen", metrics.widthPixels + "x" + metrics.heightPixels);

        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            event.addParam("ram_mb", (int) (memoryInfo.totalMem / (1024 * 1024)));
        }
    }
}
