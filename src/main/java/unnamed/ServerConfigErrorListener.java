/*
 * Volley error callback that empties the queue's cache and stops the queue, so no further request
 * on it is dispatched.
 */
package unnamed;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A failed remote-config request changes no setting; the queue is cleared and stopped. */
public class ServerConfigErrorListener implements Response.ErrorListener {
    public RequestQueue queue;

    public ServerConfigErrorListener(RequestQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.queue.getCache().clear();
        this.queue.stop();
    }
}
