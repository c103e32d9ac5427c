/*
 * Turns a JSON object of event parameters into a session analytics event and sends it, and passes
 * purchases straight to the analytics wrapper's revenue call.
 */
package com.quanevo.analytics.AppAnalytics;

import android.app.Activity;

import com.quanevo.analytics.AnalyticsWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventInterpreter {

    /**
     * Every top-level key becomes one parameter with its value unchanged. For example,
     * {"level":3,"mode":"hard"} adds level=3 and mode=hard before sending. Any parse or send
     * failure is printed and swallowed, so the caller sees no error.
     */
    public static void sendAnalyticsJson(Activity activity, String eventName, String json) {
        try {
            SessionEvent event = new SessionEvent(activity, eventName);
            JSONObject object = new JSONObject(json);
            JSONArray names = object.names();
            // names() returns null for an empty object, so {} sends the event with no parameters.
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    event.addParam(names.getString(i), object.get(names.getString(i)));
                }
            }
            event.sendEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPurchase(Activity activity,  String productId, double price, String currency, String orderId) {
        AnalyticsWrapper.sendRevenue(activity, productId, price, currency, orderId);
    }

}
