/*
 * Forwards a tap on one card of a NotifyDialog to a DialogInterface listener, as if a dialog
 * button with the card's index had been pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

/** A card of a NotifyDialog: runs its action with the card's index, then closes the dialog. */
public class DialogClickListener implements View.OnClickListener {
    public DialogBuilder.NotifyDialog notifyDialog;
    public DialogInterface.OnClickListener action;
    public int which;

    public DialogClickListener(DialogBuilder.NotifyDialog notifyDialog, DialogInterface.OnClickListener action, int which) {
        this.notifyDialog = notifyDialog;
        this.action = action;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        // The action runs while the dialog is still showing, and the dialog then closes whatever
        // the action did with it.
        this.action.onClick(this.notifyDialog.dialog, this.which);
        this.notifyDialog.dialog.dismiss();
    }
}
