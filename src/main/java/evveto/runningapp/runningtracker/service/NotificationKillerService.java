/*
 * Bound service that does no work of its own. onBind logs the process id and returns a
 * LocalBinder, whose getService hands the bound caller this service instance. onDestroy only logs.
 */
package evveto.runningapp.runningtracker.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

public class NotificationKillerService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NotificationKiller", "NotificationKiller: onBind() pid:" + Process.myPid());
        // A new binder is returned on each bind; it only hands back this service.
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NotificationKiller", "NotificationKiller: onDestroy()");
    }

    public final class LocalBinder extends Binder {
        /**
         * Returns the outer instance directly, which a caller can use only when it runs in the
         * same process.
         */
        public NotificationKillerService getService() {
            return NotificationKillerService.this;
        }
    }
}
