/*
 * Starts CastService from any broadcast delivered to this receiver; the intent's action is not
 * checked, so every delivery starts the service.
 */
package org.yy.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机自动启动CastService
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, CastService.class);
        context.startService(serviceIntent);
    }
}
