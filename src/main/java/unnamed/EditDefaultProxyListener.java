/*
 * Flips the tweak edit dialog's proxy field between a fixed, locked default text and an empty,
 * editable state as the switch changes; only that field is touched.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.EditText;

import dev.prilavo.openvpn3.Main;

/**
 * The edit dialog's default-proxy switch: on fills the proxy field with the default text
 * showEditTweakDialog shows and locks it, off unlocks and clears it.
 */
public class EditDefaultProxyListener implements CompoundButton.OnCheckedChangeListener {
    public final Main main;
    public final EditText proxy;

    public EditDefaultProxyListener(Main main, EditText proxy) {
        this.main = main;
        this.proxy = proxy;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            this.proxy.setText(StringLookup.get(3076975058237784573L));
            this.proxy.setEnabled(false);
        } else {
            this.proxy.setEnabled(true);
            // Clearing on off means an off switch never leaves the default text in the field for
            // the user to edit or save.
            this.proxy.setText("");
        }
    }
}
