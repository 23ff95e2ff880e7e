package unnamed;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * Orders payload and custom-network rows by name, under the name key that Main's payload spinner
 * listener reads. A row without that key sorts as an empty name.
 */
public class PayloadComparator implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject a, JSONObject b) {
        String key = StringLookup.get(3077068078639481341L);
        return a.optString(key).compareTo(b.optString(key));
    }
}
