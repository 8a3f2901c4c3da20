/*
 * Holds process-wide state for the protector: the preferences wrapper, the raw tunnel descriptor
 * number shared by DnsService and the fragments, and a LiveData flag saying whether a tunnel is
 * up. onCreate builds Settings, starts a self-repeating check that posts the flag every second,
 * then sets up OneSignal and tags the device with the app and OS versions. The flag comes only
 * from whether an interface named tun0 is up, and fragments observe it to redraw the protection
 * state.
 */
package space.brarotor.protector;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.onesignal.OneSignal;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class App extends Application {

    private static final String TAG = App.class.getName();
    private Settings settings;
    /**
     * Minus one means no tunnel descriptor is recorded; DnsService stores the number after
     * establishing, and both stop paths reset it.
     */
    private int fd = -1;
    private MutableLiveData<Boolean> activeVpn = new MutableLiveData<>();
    /**
     * Created while the Application is built on the main thread, so the repeating check runs on
     * the main looper.
     */
    private Handler handler = new Handler();

    public Settings getSettings() {
        return settings;
    }

    public MutableLiveData<Boolean> getActiveVpn() {
        return activeVpn;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        settings = new Settings(this);
        startTimer();

        // init OneSignal
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(this))
                .init();
        OneSignal.sendTag("App Version", getCurrentVersionName());
        OneSignal.sendTag("Build Number", Integer.toString(getCurrentVersionCode()));
        OneSignal.sendTag("OS Version", Build.VERSION.RELEASE);
    }

    public int getCurrentVersionCode() {
        // Stays 0 if the package lookup fails, so callers get 0 rather than an exception;
        // getCurrentVersionName likewise falls back to null.
        int versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.getMessage(), e);
        }
        return versionCode;
    }

    public String getCurrentVersionName() {
        String versionName = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.getMessage(), e);
        }
        return versionName;
    }

    public void startTimer() {
        runnable.run();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // postValue hands the result to the main thread, and each run reschedules itself, so
            // after startTimer the check repeats every 1000 ms.
            activeVpn.postValue(isActive());

            handler.postDelayed(runnable, 1000);
        }
    };


    public boolean isActive() {
        List<String> networkList = new ArrayList<>();
        try {
            // A failure while listing interfaces leaves the list partly filled or empty, which
            // then reports false.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.isUp()) {
                    networkList.add(intf.getName());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isVpnUsing Network List didn't received");
        }

        return networkList.contains("tun0");
    }

    public int getFd() {
        return fd;
    }

    public void setFd(int fd) {
        this.fd = fd;
    }

}
