/*
 * OK handler for the notice dialog; the Main argument is accepted but not stored, and a click only
 * dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import dev.prilavo.openvpn3.Main;

/** OK of the remote notice: the notice is only read, so OK just closes it. */
public class NoticeOkListener implements DialogInterface.OnClickListener {
    public NoticeOkListener(Main main) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
