/*
 * Acts as the phone's main screen. onCreate sends an unconfigured install to Config, arms the step
 * alarm, starts StepListener, binds each home button to a fixed screen and connects a
 * GoogleApiClient. The pet is drawn on every onResume, and again after onConnected has loaded the
 * cloud snapshot, so restored data appears without leaving the screen. A failed connection that
 * has a resolution starts sign-in, and a successful result connects again.
 */
package com.raltezo.n.virtualpets;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.raltezo.n.virtualpets.MobileActivities.ApplicationSettings;
import com.raltezo.n.virtualpets.MobileActivities.Config;
import com.raltezo.n.virtualpets.MobileActivities.Guidebook;
import com.raltezo.n.virtualpets.MobileActivities.Stasis;
import com.raltezo.n.virtualpets.MobileActivities.Store;
import com.raltezo.n.virtualpets.MobileActivities.Visit;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Services.StepAlarmReceiver;
import com.raltezo.n.virtualpets.Services.StepListener;
import com.raltezo.n.virtualpets.UI.PetHome;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

/**
 * The phone app's launcher: shows the pet and opens the other screens. It arms the step alarm,
 * starts the step listener, sends a first run to the setup, and restores the cloud save once
 * Play Games connects.
 */
public class Home extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "virtualpets:Home";
    /**
     * Links the sign-in result in onActivityResult to the resolution started in
     * onConnectionFailed.
     */
    private static final int REQUEST_SIGN_IN = 9001;
    private GoogleApiClient gapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_home);
        // Config opens over Home, which still finishes its own setup underneath.
        if (!new SettingsManager(this).getBoolean(R.string.sm_config))
            startActivity(new Intent(this, Config.class));
        // Both run on every onCreate of Home.
        new StepAlarmReceiver().setAlarm(this);
        startService(new Intent(this, StepListener.class));
        opens(R.id.home_visit, new Intent(this, Visit.class));
        opens(R.id.home_nursery, new Intent(this, Stasis.class));
        // Opens the same Stasis screen as the nursery, with the extra that asks it to select a new
        // pet.
        opens(R.id.home_pick_egg, new Intent(this, Stasis.class).putExtra(getString(R.string.intent_select_new_pet), true));
        opens(R.id.home_store, new Intent(this, Store.class));
        opens(R.id.home_guidebook, new Intent(this, Guidebook.class));
        opens(R.id.home_settings, new Intent(this, ApplicationSettings.class));
        gapi = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addApi(Games.API)
                .addApi(Plus.API)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addScope(Games.SCOPE_GAMES)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        gapi.connect();
    }

    private void opens(int button, final Intent screen) {
        // The Intent is built once and reused for every click.
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(screen);
                // Plays enter_left for the new screen while the home screen itself does not
                // animate.
                overridePendingTransition(R.anim.enter_left, R.anim.do_nothing);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the pet after returning from another screen, which may have changed it.
        showPet();
    }

    private void showPet() {
        SettingsManager sm = new SettingsManager(this);
        // An egg or a missing pet is not drawn, and the view keeps whatever it showed before.
        if (sm.getBoolean(R.string.sm_pet_exists) && !sm.getBoolean(R.string.sm_pet_isegg))
            ((PetHome) findViewById(R.id.pet_home)).setPet(new Pet(sm));
    }

    @Override
    public void onConnected(Bundle bundle) {
        GPG.loadFromSnapshot(this, gapi, new GPG.CloudSaveListener() {
            @Override
            public void onTaskComplete() {
                // Reads the settings again once the snapshot has been applied.
                showPet();
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Play Games not connected: " + connectionResult.getErrorCode());
        // Without a resolution, the failure is only logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, REQUEST_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Play Games sign-in not started", e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in does not retry.
        if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK)
            gapi.connect();
    }
}
