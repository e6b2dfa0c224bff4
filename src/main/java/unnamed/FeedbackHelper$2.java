package unnamed;

/**
 * Button listener that only dismisses the dialog.
 */
public final class FeedbackHelper$2 implements CustomDialog.DialogButtonListener {
    @Override
    public final void onClick(CustomDialog dialog) {
        dialog.dismiss();
    }
}
