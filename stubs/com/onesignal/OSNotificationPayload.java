/*
 * Stand-in for com.onesignal.OSNotificationPayload (OneSignal SDK, which cannot be had here): the
 * content of one delivered push.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public String title;
    public String body;
    /** The push's custom data; null when it carried none. */
    public JSONObject additionalData;
}
