/*
 * Collects the dialog's fields into one JSON row, appends it to the loaded payload document and
 * writes the whole document back as indented JSON. removeEdited and defaultProxy are hooks that a
 * subclass can override; here the first does nothing and the second reads the proxy field's
 * enabled state. Any failure while loading, building or writing shows its message as a toast and
 * leaves the dialog open, so the user can try again.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.prilavo.cumilla.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import dev.prilavo.openvpn3.Main;

/**
 * Saves the tweak dialog: refuses an empty name, adds the row to the user array of the payload
 * file that loadPayloadConfig reads, writes the file, reloads the list and closes the dialog.
 */
public class AddTweakSaveListener implements View.OnClickListener {
    public final Main main;
    public final EditText name;
    public final Spinner cmod;
    public final EditText proxy;
    public final EditText proxyport;
    public final EditText info;
    public final EditText frontQuery;
    public final EditText backQuery;
    public final AlertDialog dialog;
    public final EditText sni;

    public AddTweakSaveListener(Main main, EditText name, Spinner cmod, EditText proxy, EditText proxyport, EditText info,
                                EditText frontQuery, EditText backQuery, AlertDialog dialog, EditText sni) {
        this.main = main;
        this.name = name;
        this.cmod = cmod;
        this.proxy = proxy;
        this.proxyport = proxyport;
        this.info = info;
        this.frontQuery = frontQuery;
        this.backQuery = backQuery;
        this.dialog = dialog;
        this.sni = sni;
    }

    @Override
    public void onClick(View view) {
        String tweakName = this.name.getText().toString();
        // Only a truly empty name is refused; a name made only of spaces is saved.
        if (tweakName.isEmpty()) {
            this.main.showToast(this.main.getString(R.string.tweak_name_required));
            return;
        }
        try {
            // The whole document is loaded each time, so the write below keeps the rows already
            // stored.
            JSONObject json = this.main.loadPayloadConfig();
            // Runs before the new row is added, so an edit replaces its old row instead of adding
            // a duplicate.
            this.removeEdited(json);
            // getJSONArray throws if the document lacks that array; this ends in the toast before
            // the file is opened.
            json.getJSONArray(StringLookup.get(3076981749796831741L)).put(this.buildRow(tweakName));
            // FileOutputStream truncates the file, so the written document fully replaces the old
            // one.
            OutputStream out = new FileOutputStream(new File(this.main.getFilesDir(), StringLookup.get(3076981870055916029L)));
            // toString(2) indents by two spaces; getBytes uses the platform charset, which is
            // UTF-8 on Android.
            out.write(json.toString(2).getBytes());
            out.flush();
            out.close();
            // The list is reloaded only after the write succeeded, and the dialog closes last.
            this.main.reloadCustomNetworks();
            this.dialog.dismiss();
        } catch (Exception e) {
            this.main.showToast(e.getMessage());
        }
    }

    /** Nothing to remove when adding; the edit dialog removes the row it replaces. */
    protected void removeEdited(JSONObject json) throws JSONException {
    }

    /** The default-proxy switch locks the proxy field while it is on. */
    protected boolean defaultProxy() {
        return !this.proxy.isEnabled();
    }

    /**
     * The row as showEditTweakDialog reads it back. Where it checks one key and reads another,
     * the value goes under both. A locked proxy field means the default proxy: its host is the
     * marker.
     */
    public JSONObject buildRow(String tweakName) throws JSONException {
        JSONObject row = new JSONObject();
        row.put(StringLookup.get(3076975668123140605L), tweakName);
        row.put(StringLookup.get(3076975646648304125L), this.info.getText().toString());
        // Stores the mode, not the spinner position, e.g. position 1 is stored as 3.
        row.put(StringLookup.get(3076975625173467645L), AddTweakModeListener.MODES[this.cmod.getSelectedItemPosition()]);
        String payload = this.main.customTweakEditField.getText().toString();
        // put returns the same object, so the chained call adds the second key to the same row.
        row.put(StringLookup.get(3076975577928827389L), payload).put(StringLookup.get(3076975543569089021L), payload);
        String host = this.sni.getText().toString();
        row.put(StringLookup.get(3076975509209350653L), host).put(StringLookup.get(3076975474849612285L), host);
        String front = this.frontQuery.getText().toString();
        row.put(StringLookup.get(3076975440489873917L), front).put(StringLookup.get(3076975393245233661L), front);
        String back = this.backQuery.getText().toString();
        row.put(StringLookup.get(3076975346000593405L), back).put(StringLookup.get(3076975303050920445L), back);
        // One proxy object goes under two keys; JSON output writes it out in full under each.
        JSONObject proxyRow = new JSONObject();
        proxyRow.put(StringLookup.get(3076975139842163197L),
                this.defaultProxy() ? StringLookup.get(3076975092597522941L) : this.proxy.getText().toString());
        // The port is stored as text, exactly as typed.
        proxyRow.put(StringLookup.get(3076975114072359421L), this.proxyport.getText().toString());
        row.put(StringLookup.get(3076975260101247485L), proxyRow).put(StringLookup.get(3076975199971705341L), proxyRow);
        return row;
    }
}
