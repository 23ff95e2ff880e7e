/*
 * Keeps the dialog's proxy and port fields and rewrites both each time the switch flips. The proxy
 * field's enabled state is the record of the choice: AddTweakSaveListener.defaultProxy reads a
 * disabled field as the default proxy.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.EditText;

import dev.prilavo.openvpn3.Main;

/**
 * The add dialog's default-proxy switch: on fills the proxy and port with the defaults and locks
 * the proxy field, off unlocks it and resets both, as setupCustomNetworkControls does.
 */
public class AddDefaultProxyListener implements CompoundButton.OnCheckedChangeListener {
    public final Main main;
    public final EditText proxy;
    public final EditText proxyport;

    public AddDefaultProxyListener(Main main, EditText proxy, EditText proxyport) {
        this.main = main;
        this.proxy = proxy;
        this.proxyport = proxyport;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            this.proxy.setText(StringLookup.get(3076973975906025981L));
            // Disabling the field is what marks the default proxy for the save listener, so it has
            // to stay in step with the switch.
            this.proxy.setEnabled(false);
            this.proxyport.setText(StringLookup.get(3076973932956353021L));
        } else {
            this.proxy.setEnabled(true);
            this.proxy.setText(StringLookup.get(3076973911481516541L));
            this.proxyport.setText(StringLookup.get(3076973907186549245L));
        }
    }
}
