/*
 * Both dialogs share a Views holder that looks up every known id and a window helper that drops
 * the title bar. Dialog is built in steps: its setters store the animation and title, inflate
 * creates the layout and window, and only then may setMessage, the button setters and show be
 * called, since they use views that exist only after inflate. NotifyDialog inflates in its
 * constructor and leaves the wiring to its caller.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.card.MaterialCardView;
import com.prilavo.cumilla.R;

/**
 * The app's two custom dialogs. A button takes a DialogInterface.OnClickListener, which both the
 * DialogActions constants and MainDialogListener are; it runs and then the dialog closes.
 */
public class DialogBuilder {

    /** The views of either layout; a view the layout lacks stays null. */
    public static class Views {
        public LottieAnimationView animation;
        public ImageView icon;
        public TextView title;
        public TextView message;
        public MaterialCardView primaryCard;
        public TextView primaryText;
        public MaterialCardView secondaryCard;
        public TextView secondaryText;
        public MaterialCardView extraCard;

        /**
         * findViewById returns null for an id the inflated layout lacks, which is what lets both
         * layouts share this holder.
         */
        Views(View root) {
            this.animation = root.findViewById(R.id.dialogs_animation);
            this.icon = root.findViewById(R.id.dialogs_icon);
            this.title = root.findViewById(R.id.dialogs_title);
            this.message = root.findViewById(R.id.dialogs_message);
            this.primaryCard = root.findViewById(R.id.dialogs_primary_card);
            this.primaryText = root.findViewById(R.id.dialogs_primary_text);
            this.secondaryCard = root.findViewById(R.id.dialogs_secondary_card);
            this.secondaryText = root.findViewById(R.id.dialogs_secondary_text);
            this.extraCard = root.findViewById(R.id.dialogs_extra_card);
        }
    }

    /** Builds the window around a layout inflated with the caller's (themed) context. */
    static android.app.Dialog window(Context context, View root) {
        android.app.Dialog dialog = new android.app.Dialog(context);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    /**
     * An animation, a title, a message and two buttons. The animation and title are set before
     * inflate(), which builds the views; the message and buttons are set after it. Android's
     * window is the field dialog.
     */
    public static class Dialog {
        public Context context;
        public Views views;
        public android.app.Dialog dialog;
        private int animationRes;
        private String title;

        public Dialog(Context context) {
            this.context = context;
        }

        public void setAnimation(@RawRes int animationRes) {
            this.animationRes = animationRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void inflate() {
            // With a null parent, layout attributes on the layout's root element are not applied.
            View root = LayoutInflater.from(this.context).inflate(R.layout.dialog_builder, null);
            this.views = new Views(root);
            this.dialog = window(this.context, root);
            // 0 means no animation was set, as 0 is never a valid resource id; the view then keeps
            // what the layout gave it.
            if (this.animationRes != 0) {
                this.views.animation.setAnimation(this.animationRes);
                // Repeats without end, so the animation runs until the dismiss listener cancels
                // it.
                this.views.animation.setRepeatCount(LottieDrawable.INFINITE);
            }
            // The animation runs only while the dialog is on screen.
            this.dialog.setOnDismissListener(d -> this.views.animation.cancelAnimation());
            // The stored title is applied only here, so setTitle after inflate does not change the
            // text shown.
            this.views.title.setText(this.title);
        }

        public void setMessage(String message) {
            // Uses views directly, so calling it before inflate throws a NullPointerException.
            this.views.message.setText(message);
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.setButton(this.views.primaryCard, this.views.primaryText, text, listener, DialogInterface.BUTTON_POSITIVE);
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.setButton(this.views.secondaryCard, this.views.secondaryText, text, listener, DialogInterface.BUTTON_NEGATIVE);
        }

        /**
         * The card, not the label, takes the click, so the whole card acts as the button.
         */
        private void setButton(MaterialCardView card, TextView label, String text, DialogInterface.OnClickListener listener, int which) {
            label.setText(text);
            card.setOnClickListener(v -> {
                // The listener runs first with this window and which, then the dialog is
                // dismissed; if the listener already closed it, the second dismiss does nothing.
                listener.onClick(this.dialog, which);
                this.dialog.dismiss();
            });
        }

        public void show() {
            this.dialog.show();
            // Played after show so the animation runs while the window is visible; the dismiss
            // listener stops it again.
            this.views.animation.playAnimation();
        }

        public void cancel() {
            // cancel fires any cancel listener and then dismisses, which also stops the animation.
            this.dialog.cancel();
        }
    }

    /**
     * An icon, a title, a message and up to three cards as buttons. The views exist as soon as
     * it is made; DialogClickListener wires the cards.
     */
    public static class NotifyDialog {
        public Views views;
        public android.app.Dialog dialog;

        public NotifyDialog(Context context) {
            // Inflated at once, unlike Dialog, so its views can be changed right after
            // construction.
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_notify, null);
            this.views = new Views(root);
            this.dialog = window(context, root);
        }

        public void show() {
            // Unlike Dialog.show, starts no animation; the views show whatever the caller set.
            this.dialog.show();
        }
    }
}
