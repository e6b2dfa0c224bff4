package unnamed;

/** Callback for when an ad loader is done with its ad. */
public abstract class TimerCallback {
    /** Invoked when the loader has finished. */
    public abstract void onFinished();
}
