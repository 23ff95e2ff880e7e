/*
 * Runs get on a new thread and posts the outcome through a main-looper Handler, so the Callback
 * runs on the main thread. get does the blocking HTTP GET, reads the whole body into memory and
 * disconnects in finally. The callback field must be set before the result is posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dev.prilavo.openvpn3.Main;

/**
 * Fetches a text (the remote notice) off the main thread and reports it on the main thread:
 * status true with the body for a non-empty 200 answer, else false with the reason.
 */
public class RemoteConfigTask {
    public interface Callback {
        void onResult(boolean status, String message);
    }

    public Main main;
    public Callback callback;

    public RemoteConfigTask(Main main) {
        this.main = main;
    }

    public void execute(String url) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean status;
            String message;
            try {
                message = get(url);
                status = true;
            } catch (IOException e) {
                message = e.toString();
                status = false;
            }
            // A lambda may capture only effectively final locals, hence the copies of status and
            // message.
            boolean finalStatus = status;
            String finalMessage = message;
            handler.post(() -> this.callback.onResult(finalStatus, finalMessage));
        }).start();
    }

    /** GETs url and returns the body of a non-empty 200 answer; anything else throws. */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any code other than 200, such as 204 or 404, becomes an IOException whose
                // message carries the code, for example "HTTP 404".
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            if (body.size() == 0) {
                throw new IOException("empty body");
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
