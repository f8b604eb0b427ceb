/*
 * An unbound, sticky service that owns one AppInstallingReceiver. It registers the receiver on the
 * first start command and unregisters it in onDestroy.
 */
package com.zalnelia.mcpe.receivers;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AutoStartService extends Service {

    private AppInstallingReceiver appInstallingReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The first start command registers the receiver; onDestroy unregisters it.
        if (appInstallingReceiver == null) {
            appInstallingReceiver = new AppInstallingReceiver();
            // Both registrations use the same receiver object, so the single unregisterReceiver
            // call in onDestroy removes both filters.
            registerReceiver(appInstallingReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            registerReceiver(appInstallingReceiver, new IntentFilter(AppInstallingReceiver.APP_PERMISSIONS_NOTIFICATION));
        }

        // START_STICKY lets the system restart the service if its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appInstallingReceiver != null) {
            unregisterReceiver(appInstallingReceiver);
        }
    }
}
