/*
 * Two listener adapters keep only a weak reference to a Context, so a long-lived logger or rate
 * dialog cannot keep an Activity alive. Each callback does nothing once that Context has been
 * collected. LogCallback forwards messages and errors to SampledEventLogger. RateCallback turns
 * every rate-dialog outcome into the same local broadcast, and every outcome except dismissal also
 * stores an open-times value of 8 through StepUtils.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public final class Callbacks {
    public static final class LogCallback implements Logger {
        /**
         * Weak so the Context can be garbage-collected while this callback is still registered;
         * each method re-reads it and skips all work when get() returns null.
         */
        final WeakReference<Context> contextRef;

        public LogCallback(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public final void logMessage(String eventName, String eventAction, String eventLabel) {
            final Context context = contextRef.get();
            if (context != null) {
                // Every message goes through the default sampled path, so not every call
                // necessarily produces a logged event.
                SampledEventLogger.logEventDefault(context,
                        eventName,
                        eventAction,
                        eventLabel);
            }
        }

        @Override
        public final void logError(String message, Throwable throwable) {
            final Context context = contextRef.get();
            if (context != null) {
                SampledEventLogger.logException(context,
                        message,
                        throwable);
            }
        }
    }

    public static final class RateCallback implements RateDialogListener {

        final WeakReference<Context> contextRef;

        public RateCallback(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public final void onClosed() {
            Context context = contextRef.get();
            if (context != null) {
                // Close, cancel and remind-later all store 8; onDismissed leaves the stored value
                // alone and only broadcasts.
                StepUtils.setOpenTimes(context, 8);
                // The broadcast stays inside this app's process; a receiver must register with
                // LocalBroadcastManager for this exact action string to learn that the dialog went
                // away.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_RATE_CLOSED"));
            }
        }

        @Override
        public final void onCancelled() {
            Context context = contextRef.get();
            if (context != null) {
                StepUtils.setOpenTimes(context, 8);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_RATE_CLOSED"));
            }
        }

        @Override
        public final void onRemindLater() {
            Context context = contextRef.get();
            if (context != null) {
                StepUtils.setOpenTimes(context, 8);
                Intent intent = new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_RATE_CLOSED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

        @Override
        public final void onDismissed() {
            Context context = contextRef.get();
            if (context != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_RATE_CLOSED"));
            }
        }
    }
}
