package com.quanevo.bfg.placeholder.sharedStorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value strings the game keeps for itself (JProxy's set/get/hasKeySharedStorage), in a
 * preference file of their own, apart from the shell's preferences.
 */
public class SharedStorage {

    private static final String STORAGE_NAME = "shared_storage";

    private static SharedPreferences storage(Context context) {
        return context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        storage(context).edit().putString(key, value).apply();
    }

    /**
     * "" for a key that was never set.
     */
    public static String getValue(Context context, String key) {
        return storage(context).getString(key, "");
    }

    public static boolean hasKey(Context context, String key) {
        return storage(context).contains(key);
    }
}
