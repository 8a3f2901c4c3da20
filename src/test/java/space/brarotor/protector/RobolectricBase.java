package space.brarotor.protector;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Clears the stand-ins' server and store before each test, and starts the app as the launcher would. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

    protected static final String SUBSCRIPTION = "protector.subscription.by.5";
    protected App app;
    private ActivityController<MainActivity> controller;

    @Before
    public void clearServers() throws ReflectiveOperationException {
        app = (App) RuntimeEnvironment.getApplication();
        // The library keeps its first factory, and with it the first test's App; a device has one App.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        FirebaseRemoteConfig.setServerValues(Collections.<String, String>emptyMap());
        BillingClient.setStore(Collections.<SkuDetails>emptyList(), Collections.<Purchase>emptyList());
    }

    protected static SkuDetails subscription(String sku, String period) {
        return new SkuDetails(sku, "Protector", "$2.99", 2990000, "USD", period);
    }

    /** The store sells the subscription and, if owned, the user holds it since purchaseTime. */
    protected static void store(String period, boolean owned, long purchaseTime) {
        BillingClient.setStore(Arrays.asList(subscription(SUBSCRIPTION, period)), owned
                ? Arrays.asList(new Purchase(SUBSCRIPTION, purchaseTime)) : Collections.<Purchase>emptyList());
    }

    protected static void serverValues(String... keysAndValues) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseRemoteConfig.setServerValues(values);
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Turns the screen: the activity is rebuilt, and the retained screen gets a new view. */
    protected MainActivity rotate() {
        controller.recreate();
        idle();
        return controller.get();
    }

    protected MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and lets the main looper run, which also lets the bound views take clicks again. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }
}
