/*
 * Relays each broadcast that carries an action to a callback held only weakly, so registering this
 * receiver never keeps the callback object alive.
 */
package evveto.runningapp.runningtracker.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class ActBroadCastReceiver <T extends ActBroadCastReceiver.Callback> extends BroadcastReceiver{
    public interface Callback {
        void onBroadcastAction(Context context, String action, Intent intent);
    }

    private WeakReference<T> callback;

    public ActBroadCastReceiver(T callback) {
        this.callback = new WeakReference<T>(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Callback cb = callback.get();

        // Broadcasts with no action, and any arriving after the callback was garbage-collected,
        // are dropped silently.
        if(action == null || cb == null) return;
        cb.onBroadcastAction(context, action, intent);
    }
}
