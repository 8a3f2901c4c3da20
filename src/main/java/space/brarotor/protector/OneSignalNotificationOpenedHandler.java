/*
 * Handles a tapped OneSignal notification. A non-empty launch URL is opened by whatever activity
 * handles ACTION_VIEW; otherwise MainActivity is brought forward, carrying a SHOW_PURCHASE_SCREEN
 * extra when the payload's additional data holds that key as the string true.
 */
package space.brarotor.protector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private static final String TAG = OneSignalNotificationOpenedHandler.class.getName();

    private Context context;

    public OneSignalNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        final JSONObject data = result.notification.payload.additionalData;
        final String launchUrl = result.notification.payload.launchURL;
        String showPurchaseScreen = null;
        if (data != null) {
            // A missing key yields null, and only the exact value true sets the extra; for
            // example, a value of yes opens the app without it.
            showPurchaseScreen = data.optString("SHOW_PURCHASE_SCREEN", null);
        }

        if (launchUrl != null && !launchUrl.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(launchUrl));
            // App registers this handler with itself as the context, which is not an activity, so
            // a new task flag is needed to start an activity from it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // for opening only app
            Intent in = new Intent(context, MainActivity.class);
            if (showPurchaseScreen != null && showPurchaseScreen.equals("true")) {
                in.putExtra("SHOW_PURCHASE_SCREEN", true);
            }
            // Reorder to front brings a running MainActivity forward instead of stacking another
            // copy.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(in);
        }
    }

}
