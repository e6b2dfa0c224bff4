package unnamed;

/**
 * How the rate prompt ended: rated (closed), declined (cancelled), put off (remind later) or
 * dismissed without a choice.
 */
public interface RateDialogListener {
    void onClosed();

    void onCancelled();

    void onRemindLater();

    void onDismissed();
}
