/*
 * One listener class serves two dialog buttons, told apart by the code passed in; any other code
 * makes a click do nothing.
 */
package unnamed;

import android.content.DialogInterface;

import dev.prilavo.openvpn3.Main;

/**
 * The dialog buttons that act on Main. Code 0, the notice's primary button, acknowledges the
 * notice so it is not shown again until the remote config turns it back on. Code 1, the device
 * warning's positive button, connects again.
 */
public class MainDialogListener implements DialogInterface.OnClickListener {
    public Main main;
    public int code;

    public MainDialogListener(Main main, int code) {
        this.main = main;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.code == 0) {
            // Writes false under the same key ServerConfigListener fills from the config's
            // showNotice field; apply saves it asynchronously.
            this.main.prefs.edit().putBoolean(StringLookup.get(3077066270458249725L), false).apply();
        } else if (this.code == 1) {
            this.main.connectButton.callOnClick();
        }
    }
}
