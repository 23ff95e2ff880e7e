/*
 * Reuses AddTweakSaveListener's save path for the edit dialog and overrides two of its hooks:
 * removeEdited drops from the given JSON every row matching the tweak selected in Main's
 * custom-networks spinner, and defaultProxy widens the parent's test by also checking the proxy
 * field's text.
 */
package unnamed;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dev.prilavo.openvpn3.Main;

/** Saves the edit dialog: the selected tweak's row is replaced by the edited one. */
public class EditTweakSaveListener extends AddTweakSaveListener {
    public EditTweakSaveListener(Main main, EditText name, Spinner cmod, EditText proxy, EditText proxyport, EditText info,
                                 EditText frontQuery, EditText backQuery, AlertDialog dialog, EditText sni) {
        super(main, name, cmod, proxy, proxyport, info, frontQuery, backQuery, dialog, sni);
    }

    /**
     * Removes the selected row from both arrays that reloadCustomNetworks shows, the built-in and
     * the user one. Main.removeSelectedTweak reads the arrays under its own call site's keys,
     * which differ from the payload file's while the strings are hidden, so it cannot be used here.
     */
    @Override
    protected void removeEdited(JSONObject json) throws JSONException {
        String key = StringLookup.get(3076975668123140605L);
        // The selected spinner item is a JSONObject row; if it lacks the name key, getString
        // throws a JSONException that propagates out of removeEdited.
        String selected = ((JSONObject) this.main.customNetworksSpinner.getSelectedItem()).getString(key);
        for (long id : new long[] {3076981788451537405L, 3076981749796831741L}) {
            JSONArray rows = json.getJSONArray(StringLookup.get(id));
            // Walking backwards keeps the indexes of rows not yet visited valid while rows are
            // removed, and every row with the same name goes, so duplicates are all removed; a
            // missing array makes getJSONArray throw.
            for (int i = rows.length() - 1; i >= 0; i--) {
                if (rows.getJSONObject(i).optString(key).equals(selected)) {
                    rows.remove(i);
                }
            }
        }
    }

    /**
     * showEditTweakDialog turns the switch on before its listener is set, so the field is not
     * locked then; it holds one of the dialog's default texts instead.
     */
    @Override
    protected boolean defaultProxy() {
        String text = this.proxy.getText().toString();
        return super.defaultProxy() || text.equals(StringLookup.get(3076975058237784573L))
                || text.equals(StringLookup.get(3076975015288111613L));
    }
}
