/*
 * Maps the spinner position to a mode and shows or hides four views of the tweak dialog on each
 * selection. The payload field it toggles is Main's shared customTweakEditField, not a field of
 * this listener.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dev.prilavo.openvpn3.Main;

/**
 * Shows the tweak dialog's fields that the connect code reads for the chosen mode: the forward
 * host/port (the proxy layout, whose default marker means "use the server") for modes 2 and 5,
 * the mode-5 host (the sni field) for mode 5 only, and the payload with its generate button for
 * the other modes.
 */
public class AddTweakModeListener implements AdapterView.OnItemSelectedListener {
    /** Spinner position to stored mode, the reverse of showEditTweakDialog's mapping. */
    public static final int[] MODES = {0, 3, 2, 4, 5};

    public final Main main;
    public final EditText sni;
    public final ImageView generate;
    public final LinearLayout proxyLayout;

    public AddTweakModeListener(Main main, EditText sni, ImageView generate, LinearLayout proxyLayout) {
        this.main = main;
        this.sni = sni;
        this.generate = generate;
        this.proxyLayout = proxyLayout;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A position past the end of MODES would throw, so the spinner has at most five items;
        // positions 2 and 4 give the two forward modes, 2 and 5.
        int mode = MODES[position];
        // For example position 1 gives mode 3: proxy and sni hidden, payload and generate shown.
        boolean forward = mode == 2 || mode == 5;
        this.proxyLayout.setVisibility(forward ? View.VISIBLE : View.GONE);
        this.sni.setVisibility(mode == 5 ? View.VISIBLE : View.GONE);
        // Generate and the payload field are always shown or hidden together, the opposite of the
        // proxy layout.
        this.generate.setVisibility(forward ? View.GONE : View.VISIBLE);
        this.main.customTweakEditField.setVisibility(forward ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
