/*
 * Re-arms the step alarm each time this receiver runs, by calling setAlarm on a new
 * StepAlarmReceiver with the given context. When the debug setting is on, it first posts a
 * notification that shows the received action.
 */
package com.raltezo.n.virtualpets.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "virtualpets:stepalarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsManager sm = new SettingsManager(context);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        if (sm.getBoolean(R.string.sm_debug_secret)) {
            // The fixed id 1002 makes each later debug notification replace the previous one
            // instead of adding another.
            mNotificationManager.notify(1002, new NotificationCompat.Builder(context)
                    .setContentTitle("Booted up")
                    .setContentText("Received " + intent.getAction())
                    .setSmallIcon(R.drawable.ic_stat_ic_notification2)
                    .build());
        }

        StepAlarmReceiver sar = new StepAlarmReceiver();
        sar.setAlarm(context);
    }
}
