/*
 * Stores a position, not a tweak name, on every selection, including the one made when the spinner
 * is first filled.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import dev.prilavo.openvpn3.Main;

/**
 * Stores the selected custom-network position where setupSpinners restores it from.
 */
public class CustomNetworkSelectListener implements AdapterView.OnItemSelectedListener {
    public final Main main;

    public CustomNetworkSelectListener(Main main) {
        this.main = main;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // prefsEditor is Main's shared editor, so this synchronous commit also writes any edits
        // other code left pending on it.
        this.main.prefsEditor.putInt(StringLookup.get(3076973499164656125L), position).commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
