/*
 * Keeps one process-wide client key in static fields; register must succeed before createHandler
 * can build an activity handler from that key.
 */
package model;

import api.ApiHandler;

import client.ActivityApiHandler;

import android.app.Activity;
import android.text.TextUtils;

/**
 * API 能力注册
 */
public abstract class ApiRegistry {

    private static boolean registered = false;

    private static ClientKey registeredKey;

    /**
     * Null or empty keys are refused and keep any earlier registration; a later valid key replaces
     * the earlier one.
     */
    public static boolean register(ClientKey key) {
        if (key == null || TextUtils.isEmpty(key.key)) {
            return false;
        }
        registeredKey = key;
        registered = true;
        return true;
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static ApiHandler createHandler(Activity activity) {
        if (registeredKey == null || activity == null) {
            return null;
        }
        return new ActivityApiHandler(activity, registeredKey.key);
    }
}
