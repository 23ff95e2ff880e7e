/*
 * Holds a reference to one server's JSON row without copying it.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One server of the cached server list.
 */
public class ServerEntry {
    public final JSONObject row;

    public ServerEntry(JSONObject row) {
        this.row = row;
    }
}
