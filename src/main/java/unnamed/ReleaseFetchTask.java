/*
 * Pairs a Listener interface with Fetcher, which downloads a JSON release document on a background
 * thread through RemoteConfigTask.get and delivers versionCode and versionName to the listener on
 * the main thread. The listener field must be set before the result is posted, because it is read
 * only at that moment.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** The latest release of the app, read from a small JSON document: {"versionCode": n, "versionName": "…"}. */
public class ReleaseFetchTask {
    public interface Listener {
        void onRelease(Context context, int versionCode, String versionName);
    }

    public static class Fetcher {
        public static final String URL = "https://release.example/raw/release.json";
        public Context context;
        public Listener listener;

        public Fetcher(Context context) {
            this.context = context;
        }

        /** GETs url off the main thread; a parsed release reaches the listener on the main thread, a failure nowhere. */
        public void execute(String url) {
            Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    JSONObject release = new JSONObject(RemoteConfigTask.get(url));
                    int versionCode = release.getInt("versionCode");
                    // A missing versionName falls back to the code's text, so code 42 gives "42";
                    // a missing or non-integer versionCode throws, and nothing is delivered.
                    String versionName = release.optString("versionName", String.valueOf(versionCode));
                    handler.post(() -> this.listener.onRelease(this.context, versionCode, versionName));
                } catch (Exception ignored) {
                }
            }).start();
        }
    }
}
