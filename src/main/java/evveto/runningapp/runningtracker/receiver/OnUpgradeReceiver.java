/*
 * Logs the action of each broadcast it receives together with the process id, and takes no other
 * action.
 */
package evveto.runningapp.runningtracker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("OnUpgradeReceiver", "onReceive " + intent.getAction() + ",pid: " + Process.myPid());
    }
}
