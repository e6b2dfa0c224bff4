// Stand-in for DownloadService of the maker's ad library (com.obrobex.baseadlib.service), which is
// not fetched. It would post the stored request data to the ad-configuration server and keep the
// answer; that server can't be had, so a start finds nothing new and the service stops.
package com.obrobex.baseadlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
