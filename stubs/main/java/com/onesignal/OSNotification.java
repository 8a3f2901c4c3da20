package com.onesignal;

/** Stand-in for a OneSignal notification: its payload. */
public class OSNotification {
    public OSNotificationPayload payload = new OSNotificationPayload();
}
