/*
 * The constants carry no state, so one constant can serve as the button listener of any number of
 * dialogs at once.
 */
package unnamed;

import android.content.DialogInterface;

/** The plain dialog buttons: each closes its dialog, and cancel also reports a cancel. */
public enum DialogActions implements DialogInterface.OnClickListener {
    ACTION_OK, ACTION_CANCEL, ACTION_CLOSE, ACTION_LATER;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() also fires the dialog's cancel listener before it dismisses.
        if (this == ACTION_CANCEL) {
            dialog.cancel();
        } else {
            dialog.dismiss();
        }
    }
}
