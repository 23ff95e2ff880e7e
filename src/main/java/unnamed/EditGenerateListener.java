/*
 * Generate-button listener for the edit dialog; all its behaviour comes from AddGenerateListener.
 */
package unnamed;

import dev.prilavo.openvpn3.Main;

/** The edit dialog's generate button: the same payload as the add dialog's. */
public class EditGenerateListener extends AddGenerateListener {
    public EditGenerateListener(Main main) {
        super(main);
    }
}
