/*
 * Shows three wear checkboxes for sound, music and the animation setting, backed by
 * SettingsManager and synced through a GoogleApiClient. The client is built in onCreate, connected
 * in onResume and disconnected in onPause. Only after onConnected does the activity create the
 * SettingsManager, load each checkbox from its key and attach click handlers that store the new
 * state and push it.
 */
package com.raltezo.n.virtualpets.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

public class WearPreferences extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient gapi;
    /**
     * Null until onConnected, which is why the checkbox handlers are attached only there.
     */
    private SettingsManager sm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_preferences);
        // addApiIfAvailable lets the client build even where the Wearable API is absent.
        gapi = new GoogleApiClient.Builder(this)
                .addApiIfAvailable(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gapi.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume connects again.
        gapi.disconnect();
    }

    /**
     * Runs after each successful connect, including the one started by each onResume, so the
     * manager and the listeners are rebuilt every time.
     */
    @Override
    public void onConnected(Bundle bundle) {
        sm = new SettingsManager(this);
        // The connected client is passed in before any read or pushData call.
        sm.setSyncableSettingsManager(gapi);
        ((CheckBox) findViewById(R.id.pref_sound)).setChecked(sm.getBoolean(R.string.sm_enable_sound_wear));
        findViewById(R.id.pref_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click saves the box's new checked state and pushes the data at once.
                sm.setBoolean(R.string.sm_enable_sound_wear, ((CheckBox) view).isChecked());
                sm.pushData();
            }
        });
        ((CheckBox) findViewById(R.id.pref_music)).setChecked(sm.getBoolean(R.string.sm_enable_music_wear));
        findViewById(R.id.pref_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sm.setBoolean(R.string.sm_enable_music_wear, ((CheckBox) view).isChecked());
                sm.pushData();
            }
        });
        ((CheckBox) findViewById(R.id.pref_animation)).setChecked(sm.getBoolean(R.string.sm_wear_disable_animations));
        findViewById(R.id.pref_animation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked state is stored as it is under sm_wear_disable_animations.
                sm.setBoolean(R.string.sm_wear_disable_animations, ((CheckBox) view).isChecked());
                sm.pushData();
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
