/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;

import java.util.Collections;
import java.util.List;

/**
 * The app's listener for the data layer. The stand-in delivers a message or a changed data item
 * by starting the app's service that handles BIND_LISTENER with an Intent; onStartCommand turns
 * it back into onMessageReceived or onDataChanged.
 */
public abstract class WearableListenerService extends Service {
    public static final String BIND_LISTENER_INTENT_ACTION = "com.google.android.gms.wearable.BIND_LISTENER";
    static final String EXTRA_MESSAGE_PATH = "com.google.android.gms.wearable.MESSAGE_PATH";
    static final String EXTRA_DATA_PATH = "com.google.android.gms.wearable.DATA_PATH";
    static final String EXTRA_BYTES = "com.google.android.gms.wearable.BYTES";

    static void deliver(Context context, String kind, String path, byte[] data) {
        Intent intent = new Intent(BIND_LISTENER_INTENT_ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : services) {
            context.startService(new Intent(intent)
                    .setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name))
                    .putExtra(kind, path).putExtra(EXTRA_BYTES, data));
        }
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_MESSAGE_PATH)) {
            onMessageReceived(new MessageEvent(intent.getStringExtra(EXTRA_MESSAGE_PATH), intent.getByteArrayExtra(EXTRA_BYTES)));
        } else if (intent != null && intent.hasExtra(EXTRA_DATA_PATH)) {
            Uri uri = new Uri.Builder().scheme("wear").path(intent.getStringExtra(EXTRA_DATA_PATH)).build();
            onDataChanged(new DataEventBuffer(Collections.singletonList(
                    new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(uri, intent.getByteArrayExtra(EXTRA_BYTES))))));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
