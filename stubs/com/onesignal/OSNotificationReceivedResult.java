/*
 * Stand-in for com.onesignal.OSNotificationReceivedResult (OneSignal SDK, which cannot be had
 * here): what NotificationExtenderService hands to onNotificationProcessing.
 */
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;
}
