package unnamed;

/**
 * Positive button listener for the reset progress dialog.
 */
final class ResetProgressListener implements CustomDialog.DialogButtonListener {
    final ProfileFragment fragment;

    ResetProgressListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(CustomDialog dialog) {
        // Resets progress using the dialog's own context, not the fragment's.
        WorkOutUtils.refreshWorkouts(dialog.getContext());
    }
}
