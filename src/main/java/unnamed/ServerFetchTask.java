/*
 * Does all its work in the constructor, and the context must be a Main. It reads that Main's
 * server list and appends each JSONObject element to the caller's list, skipping any element that
 * is not an object.
 */
package unnamed;

import android.content.Context;

import dev.prilavo.openvpn3.Main;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Fills the given list with one ServerEntry per server of the cached server list that Main holds.
 * Without a cached list (getServerList returns null) the list stays empty.
 */
public class ServerFetchTask {
    public ServerFetchTask(Context context, ArrayList<ServerEntry> list) {
        JSONArray servers = ((Main) context).getServerList();
        if (servers == null) {
            return;
        }
        for (int i = 0; i < servers.length(); i++) {
            try {
                list.add(new ServerEntry(servers.getJSONObject(i)));
            } catch (JSONException ignored) {
            }
        }
    }
}
