package com.onesignal;

import org.json.JSONObject;

/** Stand-in for a OneSignal payload: the push's extra data and its launch URL, either may be null. */
public class OSNotificationPayload {
    public JSONObject additionalData;
    public String launchURL;
}
