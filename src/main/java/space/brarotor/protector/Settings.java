/*
 * Wraps the default SharedPreferences under three keys: paid, defaulting to false, and dns and
 * unRootUrl, each with a built-in fallback string. Setters use apply, so getters see the new value
 * at once while the disk write happens in the background. DnsService reads the DNS server at each
 * start command.
 */
package space.brarotor.protector;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {

    private SharedPreferences sharedPref;

    public Settings(Context context) {
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isPaid() {
        return sharedPref.getBoolean("paid", false);
    }

    public void setPaid(boolean paid) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("paid", paid);
        editor.apply();
    }

    public String getDnsServer() {
        return sharedPref.getString("dns", "203.0.113.10");
    }

    public void setDnsServer(String dnsServer) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("dns", dnsServer);
        editor.apply();
    }

    public String getUnRootUrl() {
        return sharedPref.getString("unRootUrl", "https://www.wikihow.com/Unroot-Android");
    }

    public void setUnRootUrl(String url) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("unRootUrl", url);
        editor.apply();
    }

}
