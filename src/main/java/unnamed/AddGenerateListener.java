/*
 * Writes a template payload into Main's shared payload field, replacing whatever was there.
 */
package unnamed;

import android.view.View;

import dev.prilavo.openvpn3.Main;

/**
 * Fills the payload field with a plain request to the server host. The host is the marker that
 * onClick's tweak branch replaces with the selected server's host.
 */
public class AddGenerateListener implements View.OnClickListener {
    public final Main main;

    public AddGenerateListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        String host = StringLookup.get(3077048403394298365L);
        // The CRLF line ends and the blank line that closes the header follow HTTP request syntax.
        this.main.customTweakEditField.setText("CONNECT " + host + " HTTP/1.1\r\nHost: " + host + "\r\n\r\n");
    }
}
