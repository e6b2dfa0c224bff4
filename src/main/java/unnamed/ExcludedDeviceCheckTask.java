/*
 * Runs off the main thread: parses the device JSON from assets, decides whether this device is
 * excluded, saves the answer to shared preferences and, when a listener and handler are set,
 * delivers it on the handler's thread. It writes the result and the checked flag straight into the
 * checker's fields, with no locking.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.res.AssetManager;

import org.json.JSONObject;

/**
 * Background check: loads the asset, stores the result, then hands it to the listener on the
 * checker's handler.
 */
public final class ExcludedDeviceCheckTask implements Runnable {

    final ExcludedDeviceChecker checker;
    final AssetManager am;
    final SharedPreferences.Editor editor;

    public ExcludedDeviceCheckTask(ExcludedDeviceChecker checker, AssetManager am, SharedPreferences.Editor editor) {
        this.checker = checker;
        this.am = am;
        this.editor = editor;
    }

    @Override
    public final void run() {
        JSONObject root = ExcludedDeviceChecker.loadDeviceJson(am);
        this.checker.excluded = ExcludedDeviceChecker.isExcludedDevice(root);
        // Once this key is stored, getExcludedState stops returning -1.
        this.editor.putBoolean(ExcludedDeviceChecker.KEY_EXCLUDED, this.checker.excluded).apply();
        // Without both a listener and a handler, the result is only stored.
        if(this.checker.listener != null && this.checker.handler != null) {
            this.checker.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Reads checker.excluded when the posted task runs, not the value it had when
                    // the task was posted.
                    ExcludedDeviceCheckTask.this.checker.listener.onResult(ExcludedDeviceCheckTask.this.checker.excluded);
                }
            });
        }
        // Set after the callback is posted, so the listener may run before checked becomes true.
        this.checker.checked = true;
    }
}
