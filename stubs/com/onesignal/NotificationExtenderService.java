/*
 * Stand-in for com.onesignal.NotificationExtenderService (OneSignal SDK, which cannot be had
 * here): a started Service. Each delivered push arrives as the Intent of onStartCommand, whose
 * extras carry "title", "body" and "custom" (the additional data as a JSON string, absent when the
 * push has none). It is turned into an OSNotificationReceivedResult and passed to
 * onNotificationProcessing, then the service stops.
 */
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    /**
     * Returns true when the push was handled and needs no notification of the SDK's own.
     */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            OSNotificationPayload payload = new OSNotificationPayload();
            payload.title = intent.getStringExtra("title");
            payload.body = intent.getStringExtra("body");
            String custom = intent.getStringExtra("custom");
            try {
                payload.additionalData = custom != null ? new JSONObject(custom) : null;
            } catch (JSONException e) {
                payload.additionalData = new JSONObject();
            }
            OSNotificationReceivedResult result = new OSNotificationReceivedResult();
            result.payload = payload;
            onNotificationProcessing(result);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
