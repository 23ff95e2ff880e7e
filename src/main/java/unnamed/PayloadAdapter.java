/*
 * JsonRowAdapter for payload rows that shows only the name line, because the info key passed is
 * null.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Payload spinner rows, named under the key the payload spinner listener stores.
 */
public class PayloadAdapter extends JsonRowAdapter {
    public PayloadAdapter(Context context, ArrayList<JSONObject> rows) {
        super(context, rows, StringLookup.get(3077068078639481341L), null);
    }
}
