/*
 * Typed wrapper around the default SharedPreferences. Each setter writes one key and applies it at
 * once, and each getter reads it back with an empty string, false or 0 when the key was never
 * written. The setters are independent, so callers may write in any order, but a reader sees only
 * values written before it. apply updates the in-memory map at once and writes to disk
 * asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The connection settings Main builds on connect and the tunnel services read back. They live in
 * the app's default preferences, so every instance sees the same values.
 */
public class PrefsHelper {
    public SharedPreferences prefs;

    public PrefsHelper(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The values live in the shared preferences, so a fresh helper sees the same settings. */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    private void put(String key, String value) {
        // Each setter opens its own editor and applies it, so a group of settings is saved as many
        // separate writes rather than one atomic commit.
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setInfo(String info) {
        put("info", info);
    }

    public void setRegion(String region) {
        put("region", region);
    }

    public void setHost(String host) {
        put("host", host);
    }

    public void setTunnelMode(int mode) {
        // Unlike the other settings the mode is stored as an int, and it reads as 0 when unset.
        prefs.edit().putInt("tunnel_mode", mode).apply();
    }

    public int getTunnelMode() {
        return prefs.getInt("tunnel_mode", 0);
    }

    public void setProtocol(String protocol) {
        put("protocol", protocol);
    }

    public void setUseAuth(boolean useAuth) {
        put("use_auth", useAuth);
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setForwardHost(String host) {
        put("forward_host", host);
    }

    public void setForwardPort(String port) {
        put("forward_port", port);
    }

    public void setUseDefaultProxy(boolean useDefaultProxy) {
        put("use_default_proxy", useDefaultProxy);
    }

    public void setHeaders(String headers) {
        put("headers", headers);
    }

    public void setHttpRequest(String request) {
        put("http_request", request);
    }

    /** Stored under the key launchVpnActivity reads the config by. */
    public void setConfig(String config) {
        put(StringLookup.get(3076966120410841597L), config);
    }

    public void setUdpEnabled(boolean enabled) {
        put("udp_enabled", enabled);
    }

    /** True while a UDP mode (6 to 8) is chosen: its traffic runs through the local SOCKS proxy. */
    public boolean isProxyEnabled() {
        // Reads the key setUdpEnabled writes, so it returns the last value given there, or false
        // before any call.
        return prefs.getBoolean("udp_enabled", false);
    }

    public void setPayload(String payload) {
        put("payload", payload);
    }

    public void setTargetHost(String host) {
        put("target_host", host);
    }

    public String getHost() {
        // Unset keys give an empty string, so callers can use string methods on the result without
        // a null check.
        return prefs.getString("host", "");
    }

    public String getProtocol() {
        return prefs.getString("protocol", "");
    }

    public String getForwardHost() {
        return prefs.getString("forward_host", "");
    }

    public String getForwardPort() {
        return prefs.getString("forward_port", "");
    }

    public String getHttpRequest() {
        return prefs.getString("http_request", "");
    }

    public String getPayload() {
        return prefs.getString("payload", "");
    }

    public String getTargetHost() {
        return prefs.getString("target_host", "");
    }
}
