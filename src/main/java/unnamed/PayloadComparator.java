/*
 * Sorts rows by a name picked per row, so payload rows and tweak rows can share one comparator.
 */
package unnamed;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * Orders payload and custom-network rows by name: a payload row under the name key that Main's
 * payload spinner listener reads, a tweak row, which lacks it, under the tweak name key that
 * CustomNetworkAdapter shows.
 */
public class PayloadComparator implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject a, JSONObject b) {
        return name(a).compareTo(name(b));
    }

    private static String name(JSONObject row) {
        String key = StringLookup.get(3077068078639481341L);
        // has decides which key is read; a row with neither key sorts as an empty string, ahead of
        // every named row.
        return row.has(key) ? row.optString(key) : row.optString(StringLookup.get(3076975668123140605L));
    }
}
