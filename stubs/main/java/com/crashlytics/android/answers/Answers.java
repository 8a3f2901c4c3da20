package com.crashlytics.android.answers;

import android.util.Log;

/** Stand-in for Crashlytics Answers, which no reachable registry serves: events are logged (tag "Answers"). */
public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", event.toString());
    }
}
