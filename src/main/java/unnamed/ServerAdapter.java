/*
 * JsonRowAdapter for server rows that shows only the name line, because the info key passed is
 * null.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Server spinner rows, named under the key setupSpinners gives its automatic-selection row.
 */
public class ServerAdapter extends JsonRowAdapter {
    public ServerAdapter(Context context, ArrayList<JSONObject> rows) {
        super(context, rows, StringLookup.get(3077047965307634173L), null);
    }
}
