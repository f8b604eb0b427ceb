/*
 * Starts AutoStartService for any broadcast it receives. It does not check the action.
 */
package com.zalnelia.mcpe.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AutoStartService.class));

    }
}
