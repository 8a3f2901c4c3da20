package com.onesignal;

/** Stand-in for OneSignal's opened-notification result: the notification that was opened. */
public class OSNotificationOpenResult {
    public OSNotification notification = new OSNotification();
}
