package com.zalnelia.mcpe.receivers;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AutoStartService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command registers a new receiver instance, and this code never unregisters
        // any of them.
        AppInstallingReceiver appInstallingReceiver = new AppInstallingReceiver();
        registerReceiver(appInstallingReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        registerReceiver(appInstallingReceiver, new IntentFilter(AppInstallingReceiver.APP_PERMISSIONS_NOTIFICATION));

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}
