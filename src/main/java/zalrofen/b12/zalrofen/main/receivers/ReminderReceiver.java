/*
 * Schedules one alarm per reminder and, when it fires, posts a notification whose tap opens the
 * task details. It then deletes the stored reminder. The alarm and the receiver are linked by the
 * task id extra, which onReceive needs.
 */
package zalrofen.b12.zalrofen.main.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsActivity;
import zalrofen.b12.zalrofen.main.objects.local.ReminderObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.repository.local.LocalDB;

/**
 * Fires at a reminder's time: posts a notification that opens the task's details and removes the
 * stored reminder.
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * The request code is the reminder id. Scheduling again with the same id updates the extras
     * and replaces the earlier alarm, while a different id adds a second alarm. RTC_WAKEUP uses
     * wall-clock time and wakes the device.
     */
    public static void schedule(Context context, ReminderObject reminder) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("task_id", reminder.getTaskId());
        PendingIntent pIntent = PendingIntent.getBroadcast(context, reminder.getReminderId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With no alarm service the call does nothing, and the reminder stays stored without an
        // alarm.
        if (alarmManager != null)
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getDate().getTime(), pIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry task_id, as schedule puts it there, because its hashCode is taken
        // below.
        String taskId = intent.getStringExtra("task_id");
        LocalDB db = new LocalDB();
        // A task that is no longer stored gives null, and the notification then has no text.
        TaskObject task = db.getTaskById(taskId);
        Intent detailsIntent = new Intent(context, TaskDetailsActivity.class);
        detailsIntent.putExtra("task_id", taskId);
        detailsIntent.putExtra("is_from_notification", true);
        // NEW_TASK is needed to start an activity from a receiver's context.
        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is derived from the task id, so each task gets its own pending intent.
        PendingIntent pIntent = PendingIntent.getActivity(context, taskId.hashCode(), detailsIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder;
        // Android 8 and later need a channel. Creating one that already exists changes nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (mNotifyMgr != null)
                mNotifyMgr.createNotificationChannel(new NotificationChannel("reminder1", "remote_reminder", NotificationManager.IMPORTANCE_HIGH));
            notificationBuilder = new Notification.Builder(context, "reminder1");
        } else {
            notificationBuilder = new Notification.Builder(context);
        }
        Notification notification = notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.remind_me))
                .setContentText(task != null ? task.getName() : null)
                .setContentIntent(pIntent)
                .build();
        // Using the same id means a later reminder for this task replaces the earlier
        // notification.
        if (mNotifyMgr != null)
            mNotifyMgr.notify(taskId.hashCode(), notification);

        // onErrorComplete stops a failed delete from reaching RxJava's global error handler, since
        // subscribe has no error callback.
        db.removeReminder(taskId).onErrorComplete().subscribe();
    }
}
