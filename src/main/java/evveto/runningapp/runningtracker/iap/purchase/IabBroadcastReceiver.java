package evveto.runningapp.runningtracker.iap.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast regarding in-app billing purchase updates.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every broadcast is ignored. No purchase update is acted on here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // do nothing
    }
}
