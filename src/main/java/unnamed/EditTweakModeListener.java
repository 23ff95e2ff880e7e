/*
 * Mode-spinner listener for the edit dialog that hands its fields to AddTweakModeListener and adds
 * no behaviour.
 */
package unnamed;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dev.prilavo.openvpn3.Main;

/** The edit dialog's mode spinner: the same field rules as the add dialog. */
public class EditTweakModeListener extends AddTweakModeListener {
    public EditTweakModeListener(Main main, EditText sni, ImageView generate, LinearLayout proxyLayout) {
        super(main, sni, generate, proxyLayout);
    }
}
