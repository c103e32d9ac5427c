/*
 * Static front that fans each analytics call out to a list of SDK wrappers chosen by store
 * platform. onCreate must run first: it stores the config and, for RuStore, adds the AppMetrica
 * wrapper; init then adds Firebase for Google Play and always Appsflyer, initializes every wrapper
 * in the list, marks the front ready and replays events saved earlier. Until then sendEvent writes
 * events to the "Analytics" preferences file, while revenue, screen and lifecycle calls are
 * ignored. A caller-supplied preferences store also holds plain strings such as the last deeplink.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsWrapper {

    private static final String TAG = "AndroidAnalyticsWrapper";
    private static final String TAG_EVENTS = "AndroidAnalyticsWrapper_events";
    private static final String TAG_REVENUES = "AndroidAnalyticsWrapper_revenues";
    /**
     * Never null, so isInited depends only on mInitialized.
     */
    private static final AnalyticsWrapper mInstance = new AnalyticsWrapper();
    /**
     * Filled by onCreate and init and emptied only by shutdown; each call of those two appends, so
     * running init twice registers Firebase and Appsflyer twice and every event goes out twice.
     */
    private static final ArrayList<BaseAnalyticsWrapper> mWrappers = new ArrayList<>();
    private static boolean mInitialized = false;
    public static AnalyticsConfig mAnalyticsConfig;
    private static int numberEvent = 0;
    private static int numberRevenue = 0;

    private static SharedPreferences mSharedPreferences;
    public static String LAST_RECEIVED_DEEPLINK = "LAST_RECEIVED_DEEPLINK";


    /**
     * Holds events sent before init; opened by init or, earlier, lazily by saveEventToBuffer.
     */
    private static SharedPreferences mEventsBuffer;
    private static String m_srPrefName = "Analytics";

    /**
     * Saves the event in the "Analytics" preferences under the key "<nanos>_<name>" (nanoTime, so
     * that two events of one name in the same millisecond keep separate keys), with the
     * data stored as JSON. For example, "12345_level_start" holds "{}" when data is null. An event
     * with a null or empty name is dropped.
     */
    private static void saveEventToBuffer(Activity activity, String eventName, HashMap<String, Object> data) {

        // This can run before init, so the buffer is opened here from the activity when init has
        // not opened it yet.
        if (mEventsBuffer == null)
            mEventsBuffer = activity.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE);

        if ((eventName == null) || ((eventName.isEmpty()))) {
            Log.e(TAG, "Error event name: " + eventName + ". Ignore.");
            return;
        }
        Gson gson = new Gson();
        if (data == null)
            data = new HashMap<>();
        if (mEventsBuffer != null) {
            mEventsBuffer.edit().putString(System.nanoTime() + "_" + eventName, gson.toJson(data)).apply();
        }
    }


    /**
     * Replays and then empties the buffer. The part of each key after its first underscore is the
     * event name, so "987_game_over" yields "game_over", and its JSON value becomes the data map.
     * Gson reads JSON numbers into a HashMap<String, Object> as Double, so an int saved as 3 comes
     * back as 3.0 and reaches the Bundle as a double. Events replay in the map's iteration order,
     * not the order they were saved.
     */
    private static void sendEventsFromBuffer(Activity activity) {

        Map<String, ?> allEntries = mEventsBuffer.getAll();
        if (allEntries == null) {
            return;
        }

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getKey() == null)
                continue;
            String key = entry.getKey();
            final int pos = key.indexOf('_');
            if (pos != -1) {
                String eventName = key.substring(pos + 1);
                HashMap<String, Object> data = new HashMap<>();
                if (entry.getValue() != null) {
                    Gson gson = new Gson();
                    try {
                        data = gson.fromJson(entry.getValue().toString(), new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                    } catch (JsonSyntaxException ext) {
                        Log.e(TAG, "JsonSyntaxException analytics event buffer. Event: " + eventName + ".\n Exception: " + ext);
                        // A value that fails to parse is skipped here but still removed by the
                        // clear at the end, so it is not retried.
                        continue;
                    } catch (JsonParseException ext) {
                        Log.e(TAG, "JsonParseException analytics event buffer. Event: " + eventName + ".\n Exception: " + ext);
                        continue;
                    }

                }
                sendEvent(activity, eventName, data);
            } else {
                Log.e(TAG, "Error event name: " + key + ". Ignore.");
            }
        }
        if (mEventsBuffer != null)
            mEventsBuffer.edit().clear().apply();
    }

    private AnalyticsWrapper() {}

    /**
     * Must run before init, since isGooglePlay and isRuStore read the config stored here. Only
     * wrappers already in the list get onCreate; Firebase and Appsflyer are added later by init
     * and never receive it.
     */
    public static void onCreate(Application context, AnalyticsConfig analyticsConfig){
        mAnalyticsConfig =analyticsConfig;
        if (isRuStore())
            mWrappers.add(new AppMetricaWrapper());
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.onCreate(context);
        }
    }

    public static void init(Application context, SharedPreferences sharedPreferences, Activity activity) {
        mSharedPreferences = sharedPreferences;
        mEventsBuffer = context.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE);

        // FIREBASE_ANALYTICS
        if (isGooglePlay()) {
            FirebaseWrapper firebaseWrapper = new FirebaseWrapper();
            mWrappers.add(firebaseWrapper);
        }
        // APPSFLYER
        mWrappers.add(new AppsflyerWrapper());
        // INIT WRAPPERS
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.init(context);
        }

        // Appsflyer is always added just above, so the list is non-empty and this is true after
        // every init call.
        mInitialized = !mWrappers.isEmpty();
        // Must follow setting mInitialized; otherwise sendEvent would still see the front as not
        // ready and write each replayed event straight back into the buffer.
        sendEventsFromBuffer(activity);
    }

    public static boolean isInited(){
        return mInstance != null && mInitialized;
    }

    public static void onPause(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.onResume(activity);
        }
    }

    /**
     * With a null activity the event is dropped, not buffered, since buffering needs the activity
     * to open the preferences file. After init each wrapper receives its own mapped form of the
     * name.
     */
    public static void sendEvent(Activity activity, String eventName, HashMap<String, Object> data) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            saveEventToBuffer(activity, eventName, data);
            return;
        }
        // Advances only for events actually forwarded, not for buffered ones.
        Log.d(TAG_EVENTS, "[" + (numberEvent++) + "] -> " + eventName);
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.sendEvent(activity, wrapper.getMappedEventName(eventName), data);
        }
    }

    /**
     * Revenue calls made before init are dropped rather than buffered.
     */
    public static void sendRevenue(Activity activity, String transactionId, double amount, String currency, String receipt) {
        if (!isInited()) {
            return;
        }
        // sendRevenue and sendCustomRevenue share this counter, so the log numbers run across both
        // kinds.
        Log.d(TAG_REVENUES, "[" + (numberRevenue++) + "] -> " + receipt);
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.sendRevenue(activity, transactionId, amount, currency, receipt);
        }
    }

    public static void sendCustomRevenue(Activity activity, String name, String transactionId, double amount, String currency, String receipt, String signature) {
        if (!isInited()) {
            return;
        }
        Log.d(TAG_REVENUES, "[" + (numberRevenue++) + "] -> " + receipt);
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.sendCustomRevenue(activity, name, transactionId, amount, currency, receipt, signature);
        }
    }

    public static void sendRevenueAds(Activity activity, AdsDataModel attributes) {
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.sendRevenueAds(activity, attributes);
        }
    }

    public static void setCurrentScreen(Activity activity,String screen){
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.setCurrentScreen(activity,screen);
        }
    }

    /**
     * Empties the list but leaves mInitialized true, so later calls still pass isInited and reach
     * no wrapper, and sendEvent no longer buffers.
     */
    public static void shutdown(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.shutdown(activity);
        }
        mWrappers.clear();
    }

    public static void activityIsReady(Activity activity) {
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.activityIsReady(activity);
        }
    }

    public static void requestDeepLink(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.requestDeepLink(activity);
        }
    }

    /**
     * Copies only String, Integer, Float and Double values; null keys, null values and any other
     * type, such as Long or Boolean, are logged and left out. For example {"level": 3, "won":
     * true} becomes a Bundle holding only the int level 3. A null map gives an empty Bundle.
     */
    public static Bundle hashMapToBundle(HashMap<String, Object> data) {
        Bundle bundle = new Bundle();
        if (data == null) {
            return bundle;
        }
        for (String key : data.keySet()) {
            if (key == null) {
                Log.d(TAG, "Unable to parse object!");
                continue;
            }
            Object value = data.get(key);
            if (value == null) {
                Log.d(TAG, "Unable to parse object!");
                continue;
            }
            if (value instanceof String) {
                bundle.putString(key, (String) value);
                continue;
            }
            if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
                continue;
            }
            if (value instanceof Float) {
                bundle.putFloat(key, (float) value);
                continue;
            }
            if (value instanceof Double) {
                bundle.putDouble(key, (double) value);
                continue;
            }
            Log.d(TAG, "Unable to parse object!");
        }
        return bundle;
    }

    /**
     * Exact, case-sensitive match; any other platform string selects neither Firebase nor
     * AppMetrica, leaving Appsflyer as the only wrapper.
     */
    public static Boolean isGooglePlay() {
        return mAnalyticsConfig.getSTORE_PLATFORM().equals("GOOGLE_PLAY");
    }
    public static Boolean isRuStore() {
        return mAnalyticsConfig.getSTORE_PLATFORM().equals("RUSTORE");
    }

    public static Boolean isDebug() {
        return mAnalyticsConfig.getDEBUG();
    }

    public static void saveString(String key, String value) {
        if (mSharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns an empty string both before init and when the key is absent, so callers cannot tell
     * those cases apart.
     */
    public static String getString(String key) {
        if (mSharedPreferences == null) {
            return "";
        }
        return mSharedPreferences.getString(key, "");
    }

    /**
     * Reads the value stored under the key held in LAST_RECEIVED_DEEPLINK; empty when nothing was
     * stored.
     */
    public static String getLastReceivedDeeplink() {
        return getString(LAST_RECEIVED_DEEPLINK);
    }
}
