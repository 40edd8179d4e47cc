/*
 * Stand-in for com.onesignal.OneSignal (OneSignal SDK, which cannot be had here): registers the
 * device for pushes by making a push user id and a push token once, random UUIDs kept in the
 * app's SharedPreferences, so both stay the same across runs.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    private static final String PREFS = "onesignal";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PUSH_TOKEN = "push_token";

    private static String userId;
    private static String pushToken;

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String storedUserId = prefs.getString(KEY_USER_ID, null);
        String storedPushToken = prefs.getString(KEY_PUSH_TOKEN, null);
        if (storedUserId == null || storedPushToken == null) {
            storedUserId = storedUserId != null ? storedUserId : UUID.randomUUID().toString();
            storedPushToken = storedPushToken != null ? storedPushToken : UUID.randomUUID().toString();
            prefs.edit()
                    .putString(KEY_USER_ID, storedUserId)
                    .putString(KEY_PUSH_TOKEN, storedPushToken)
                    .apply();
        }
        userId = storedUserId;
        pushToken = storedPushToken;
    }

    /** Null until init has run. */
    public static String getUserId() {
        return userId;
    }

    /** Null until init has run. */
    public static String getPushToken() {
        return pushToken;
    }
}
