package unnamed;

/**
 * Dismisses the dialog, then clears the FeatureFlags.dialogShowing flag.
 */
public final class FeedbackHelper$3 implements CustomDialog.DialogButtonListener {
    @Override
    public final void onClick(CustomDialog dialog) {
        dialog.dismiss();
        FeatureFlags.dialogShowing = false;
    }
}
