/*
 * Intercepts incoming OneSignal push payloads and shows a locally built notification that opens
 * MainActivity. onNotificationProcessing reads the title, body and the MessageType entry from the
 * payload's additional data, builds a launch intent and hands everything to
 * showNotificationMessage. That method builds the notification, registers the high-importance
 * channel on Android 8 and later, and posts it under a rotating id. The id comes from the static
 * counter mId, so every instance of this service in the process shares one id sequence.
 */
package zalrofen.b12.zalrofen.main.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.Home.MainActivity;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;

public class NotificationExtenderReceiver extends NotificationExtenderService {

    /**
     * Serves as both the PendingIntent request code and the notification id; it cycles through 1
     * to 5, so a sixth notification replaces the first one if it is still shown.
     */
    static int mId = 1;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        OSNotificationPayload data = notification.payload;
        // Payloads without additional data produce no notification at all, because true is still
        // returned at the end.
        if (data != null && data.additionalData != null) {
            String title = data.title;
            String message = data.body;
            try {
                // getString throws JSONException when the key is absent; the empty catch swallows
                // it, so such a push shows nothing.
                String messageType = data.additionalData.getString("MessageType");
                Intent mainIntent;
                if (messageType != null) {
                    // Type "1" opens MainActivity with the selected_tab extra set to approvals;
                    // any other type opens it with no tab extra. CLEAR_TOP reuses an existing
                    // MainActivity in the task and removes activities above it.
                    if (messageType.equals("1")) {
                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.putExtra("selected_tab", "approvals");
                        showNotificationMessage(title, message, messageType, mainIntent, this);
                    } else {
                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        showNotificationMessage(title, message, messageType, mainIntent, this);
                    }
                } else {
                    mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    showNotificationMessage(title, message, messageType, mainIntent, this);
                }
            } catch (JSONException ignored) {
            }
        }
        // Returning true tells OneSignal not to display its own default notification for this
        // payload.
        return true;
    }

    private void showNotificationMessage(String title, String message, String type, Intent intent, Context context) {
        NotificationManager mNotifyMgr;
        Notification notification = null;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // FLAG_ONE_SHOT lets the pending intent fire only once; using mId as the request code
        // keeps the intents of notifications shown at the same time distinct until the counter
        // wraps.
        PendingIntent pIntent = PendingIntent.getActivity(context, mId, intent, PendingIntent.FLAG_ONE_SHOT);

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(message);

        Notification.Builder notificationBuilder;
        // On Android 8 and later the builder is bound to channel id reminder1, which must equal
        // the id of the channel created below, otherwise the system does not display the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(context, "reminder1");
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        Uri soundUri;
        if (type.equals("1")) {
            // The sound is addressed as an android.resource URI inside this app's own package;
            // both branches resolve to the same resource.
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131558424");
        } else {
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131558424");
        }

        // On Android 8 and later the channel settings decide sound, vibration, lights and
        // importance; the sound, defaults, lights, vibration pattern and priority set on this
        // builder take effect on older versions.
        notification = notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(bigTextStyle)
                .setSound(soundUri)
                .setContentIntent(pIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setLights(Color.RED, 1000, 1000)
                .setVibrate(new long[]{0, 400, 250, 400})
                .setLargeIcon(largeIcon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentText(message)
                .build();

        mNotifyMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // The channel is registered after the notification is built but before it is posted.
        // Registering an id that already exists does not change its stored importance or sound, so
        // edits to these settings reach only devices where the channel does not yet exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("reminder1",
                    "remote_reminder",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(soundUri, audioAttributes);

            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            if (mNotifyMgr != null)
                mNotifyMgr.createNotificationChannel(channel);

        }

        // Posts under the current id and then advances it; for example with mId at 5 the
        // notification uses id 5, mId becomes 6 and is reset to 1.
        if (mNotifyMgr != null)
            mNotifyMgr.notify(mId++, notification);

        if (mId > 5)
            mId = 1;
    }

}
