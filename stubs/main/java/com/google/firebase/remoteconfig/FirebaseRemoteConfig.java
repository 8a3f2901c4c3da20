package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config and its server, which no reachable registry serves. The
 * server's values are held here and only a test's own call fills them; with none, a fetch fails
 * as with no server reached. Fetched values become active with activateFetched.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static Map<String, String> serverValues = new HashMap<>();

    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** The server's values, as a test sets them; the active ones are cleared as on a new install. */
    public static void setServerValues(Map<String, String> values) {
        serverValues = new HashMap<>(values);
        instance.fetched = null;
        instance.active = new HashMap<>();
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public Info getInfo() {
        return new Info();
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (serverValues.isEmpty()) {
            source.setException(new IOException("Remote config server not reached"));
        } else {
            fetched = new HashMap<>(serverValues);
            source.setResult(null);
        }
        return source.getTask();
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public class Info {
        public FirebaseRemoteConfigSettings getConfigSettings() {
            return configSettings;
        }
    }
}
