package com.raltezo.n.virtualpets.Services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

public class StepListener extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private final static String TAG = "virtualpets::StepLstenr";
    // A request to connect to Location Services
    private GoogleApiClient mGoogleApiClient;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    protected void onHandleIntent(Intent intent) {
        new SettingsManager(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // onHandleIntent, which only constructs a SettingsManager, runs on API 19 and later only.
        if (Build.VERSION.SDK_INT >= 19) {
            onHandleIntent(intent);
        }
        // Create a new location client, using the enclosing class to
        // handle callbacks. A client from an earlier start is disconnected first.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Start the updates when Location Client is connected.
        mGoogleApiClient.connect();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        //We don't need to stop service so we just send broadcast to connect again.
        super.onDestroy();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        this.sendBroadcast(new Intent("RestartStepListener"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Don't provide binding, so return null
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "StepService Connected");
        Intent i = new Intent("ActivityChanged");
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
        // Asks for activity updates about every 1000 ms. They are delivered through an activity
        // PendingIntent for the "ActivityChanged" action with request code 0.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 1000, pi);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Connection fails: " + connectionResult.toString());
    }
}
