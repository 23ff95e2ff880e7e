/*
 * Parses the Volley response as a JSON object and copies each known field into Main's preferences
 * through a single editor that is applied once, so the settings change together. It then rebuilds
 * the custom-network controls from the stored unlock flag, which holds the config's value or, when
 * the field is absent, the earlier one.
 */
package unnamed;

import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import org.json.JSONObject;

import dev.prilavo.openvpn3.Main;

/**
 * The remote config read in onResume: a JSON object whose fields set what Main reads under its own
 * keys. A missing field leaves its setting as it is. The custom section is shown at once when the
 * config unlocks it; the queue is then cleared and stopped.
 */
public class ServerConfigListener implements Response.Listener<String> {
    public Main main;
    public RequestQueue queue;

    public ServerConfigListener(Main main, RequestQueue queue) {
        this.main = main;
        this.queue = queue;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject config = new JSONObject(response);
            SharedPreferences.Editor editor = this.main.prefs.edit();
            putBoolean(editor, config, "unlockCustom", 3077064638370677245L);
            putBoolean(editor, config, "showNotice", 3077066270458249725L);
            putBoolean(editor, config, "overridePayload", 3077055868047458813L);
            putString(editor, config, "request", 3077055795033014781L);
            putString(editor, config, "headers", 3077055730608505341L);
            putBoolean(editor, config, "overrideMode", 3077050241640301053L);
            if (config.has("mode")) {
                editor.putInt(StringLookup.get(3077050168625857021L), config.getInt("mode"));
            }
            editor.apply();
            // Reading the flag back right after apply works because apply updates the in-memory
            // preferences at once.
            this.main.setupCustomNetworkControls(this.main.prefs.getBoolean(StringLookup.get(3077064638370677245L), false));
        } catch (Exception ignored) {
        }
        // A parse or type error before apply skips every write, so one bad field leaves all
        // settings unchanged; the queue is stopped either way.
        this.queue.getCache().clear();
        this.queue.stop();
    }

    private static void putBoolean(SharedPreferences.Editor editor, JSONObject config, String field, long key) throws Exception {
        if (config.has(field)) {
            // getBoolean accepts a JSON boolean or the strings "true" or "false" in any case; any
            // other value throws and aborts the whole update.
            editor.putBoolean(StringLookup.get(key), config.getBoolean(field));
        }
    }

    private static void putString(SharedPreferences.Editor editor, JSONObject config, String field, long key) throws Exception {
        if (config.has(field)) {
            editor.putString(StringLookup.get(key), config.getString(field));
        }
    }
}
