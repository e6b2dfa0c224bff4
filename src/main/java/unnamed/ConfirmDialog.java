/*
 * An AlertDialog whose nested builder collects text, listeners and flags, then copies them onto a
 * new dialog and shows it in one call. Once the dialog starts, it styles the positive button, and
 * it can send back presses straight to cancel.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

/**
 * A title, a message and up to two buttons. Built and shown by ConfirmDialogBuilder.build. With
 * dismissOnBack, back cancels the dialog even when it is not cancelable, so the cancel listener
 * sees every back press.
 */
public class ConfirmDialog extends AlertDialog {
    /**
     * Copied from the builder before show; read on each back press.
     */
    boolean dismissOnBack = false;
    /**
     * Colour resource for the positive button's text; 0 keeps the theme colour.
     */
    int colorRes = 0;
    /**
     * Drawable resource set as the positive button's background; 0 keeps the default.
     */
    int iconRes = 0;

    protected ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        // cancel() both runs the cancel listener and dismisses, skipping the cancelable check that
        // the platform back handling applies.
        if (dismissOnBack) {
            cancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        // The buttons exist only once the dialog has been created, which is why styling waits
        // until onStart rather than happening in build.
        super.onStart();
        // The positive button takes the builder's text colour and background, when given.
        Button positive = getButton(DialogInterface.BUTTON_POSITIVE);
        // Null when the builder had no positive text, so no styling is done.
        if (positive != null) {
            if (colorRes != 0) {
                positive.setTextColor(ContextCompat.getColor(getContext(), colorRes));
            }
            if (iconRes != 0) {
                positive.setBackgroundResource(iconRes);
            }
        }
    }

    public static class ConfirmDialogBuilder {
        /**
         * Kept on the builder, but build creates the dialog on the context passed to it.
         */
        public final Context hostActivity;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnCancelListener cancelListener;
        /**
         * Defaults match a plain dialog: cancelable, with normal back handling and no button
         * styling.
         */
        public boolean cancelable = true;
        public boolean dismissOnBack = false;
        public int colorRes = 0;
        public int iconRes = 0;

        public ConfirmDialogBuilder(Context hostActivity) {
            this.hostActivity = hostActivity;
        }

        /**
         * Creates the dialog on context and shows it.
         */
        public ConfirmDialog build(Context context) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // A null text leaves the button out, so its listener is never attached.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setOnCancelListener(cancelListener);
            dialog.setCancelable(cancelable);
            // These are copied before show because show runs onStart, which reads colorRes and
            // iconRes.
            dialog.dismissOnBack = dismissOnBack;
            dialog.colorRes = colorRes;
            dialog.iconRes = iconRes;
            dialog.show();
            return dialog;
        }
    }
}
