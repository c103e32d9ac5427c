package com.quanevo.analytics.AppAnalytics;

import android.app.Activity;

import com.quanevo.analytics.AnalyticsWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One analytics event of the game session: a name and its parameters, sent through
 * AnalyticsWrapper (which buffers it until analytics is initialised).
 */
public class SessionEvent {
    protected final Activity mActivity;
    protected final String mName;
    protected final HashMap<String, Object> mParams = new HashMap<>();

    public SessionEvent(Activity activity, String name) {
        mActivity = activity;
        mName = name;
    }

    /**
     * A nested JSON object or array becomes its JSON text, so that every provider and the event
     * buffer can carry it; a JSON null adds nothing.
     */
    public void addParam(String key, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            value = value.toString();
        }
        mParams.put(key, value);
    }

    public void sendEvent() {
        AnalyticsWrapper.sendEvent(mActivity, mName, mParams);
    }
}
