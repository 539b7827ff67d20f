/*
 * Starts the StepListener service each time any broadcast reaches this receiver, building the
 * intent on the application context. The intent's action is not checked, so every delivered
 * broadcast triggers a start.
 */
package com.raltezo.n.virtualpets.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Restarts the StepListener service when a broadcast is received.
 */
public class RestartStepListenerService extends BroadcastReceiver {


    private static final String TAG = "virtualpets::RestrtStep";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive");
        context.startService(new Intent(context.getApplicationContext(), StepListener.class));
    }
}
