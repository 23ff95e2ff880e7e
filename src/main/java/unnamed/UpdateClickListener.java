/*
 * Forwards a click on the drawer's update item to Main.downloadServerConfig(false). The listener
 * holds only the Main it was given and keeps no state of its own.
 */
package unnamed;

import android.view.View;

import dev.prilavo.openvpn3.Main;

/** Drawer "update": refreshes the server list with the loading dialog and the "no update" toast. */
public class UpdateClickListener implements View.OnClickListener {
    public Main main;

    public UpdateClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        this.main.downloadServerConfig(false);
    }
}
