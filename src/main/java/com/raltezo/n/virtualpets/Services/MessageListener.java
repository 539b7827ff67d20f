/*
 * Handles messages and data changes that arrive from the wearable side. onMessageReceived
 * dispatches on the exact message path: the configuration path opens the Config activity, and each
 * game path forwards the message bytes as a score to GPGService with the matching leaderboard id.
 * onDataChanged applies the changed data items through SettingsManager, then connects a Google API
 * client. Once that client connects, onConnected writes a cloud snapshot through
 * GPG.writeSnapshot, so the snapshot is written after the settings have been pulled.
 */
package com.raltezo.n.virtualpets.Services;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.raltezo.n.virtualpets.MobileActivities.Config;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

public class MessageListener extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "virtualpets::Message";
    /**
     * Paths are compared with equals. A message on any path other than the configuration and three
     * game paths falls through onMessageReceived without effect.
     */
    public static final String DEFAULT_PATH = "/messages";
    public static final String NOTIFICATION_ACTIONS_PATH = "/notification";
    public static final String CONFIGURATION_PATH = "/start-config";
    public static final String GPG_MOLE_WHACK = "/mole_whack";
    public static final String GPG_CARROT_FIND = "/carrot_find";
    public static final String GPG_FLAPPY = "/flappy";


    /**
     * Created in onDataChanged and used in onConnected to write the snapshot.
     */
    private GoogleApiClient gapi;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(CONFIGURATION_PATH)) {
            Intent startIntent = new Intent(this, Config.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context, not from an activity.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sending the PendingIntent launches Config. If it was cancelled, send() throws
            // CanceledException, which is only printed.
            PendingIntent p = PendingIntent.getActivity(this, 0, startIntent, 0);
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if (messageEvent.getPath().equals(GPG_MOLE_WHACK)) {
            Log.d(TAG, "Got score from watch, publishing");
            Intent i = new Intent(this, GPGService.class);
            // The payload bytes are decoded with the platform default charset into the string that
            // GPGService parses as an integer. The score therefore must be sent as decimal text,
            // e.g. the bytes of "420".
            i.putExtra(GPGService.EXTRA_SCORE, new String(messageEvent.getData()));
            // Setting the action to EXTRA_LEADERBOARD_ID is what makes GPGService read the
            // leaderboard id and submit the score.
            i.putExtra(GPGService.EXTRA_ACTION, GPGService.EXTRA_LEADERBOARD_ID);
            i.putExtra(GPGService.EXTRA_LEADERBOARD_ID, getString(R.string.gpg_leaderboard_mole));
            startService(i);
        } else if (messageEvent.getPath().equals(GPG_CARROT_FIND)) {
            Log.d(TAG, "Got score from watch, publishing");
            Intent i = new Intent(this, GPGService.class);
            i.putExtra(GPGService.EXTRA_SCORE, new String(messageEvent.getData()));
            i.putExtra(GPGService.EXTRA_ACTION, GPGService.EXTRA_LEADERBOARD_ID);
            i.putExtra(GPGService.EXTRA_LEADERBOARD_ID, getString(R.string.gpg_leaderboard_carrot));
            startService(i);
        } else if (messageEvent.getPath().equals(GPG_FLAPPY)) {
            Log.d(TAG, "Got score from watch, publishing");
            Intent i = new Intent(this, GPGService.class);
            i.putExtra(GPGService.EXTRA_SCORE, new String(messageEvent.getData()));
            i.putExtra(GPGService.EXTRA_ACTION, GPGService.EXTRA_LEADERBOARD_ID);
            i.putExtra(GPGService.EXTRA_LEADERBOARD_ID, getString(R.string.gpg_leaderboard_flapping_bird));
            startService(i);
        }

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        SettingsManager sm = new SettingsManager(getApplicationContext());
        sm.pullData(dataEvents);

        // Each data change replaces gapi with a new client; once connected, onConnected writes the
        // snapshot.
        gapi = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addApi(Games.API)
                .addApi(Plus.API)
                .addApiIfAvailable(Wearable.API)
                .addApiIfAvailable(Fitness.HISTORY_API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Games.SCOPE_GAMES)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        gapi.connect();
    }

    /**
     * Runs once gapi connects after a data change. The listener's onTaskComplete is empty, so
     * nothing follows the snapshot write.
     */
    @Override
    public void onConnected(Bundle bundle) {
        GPG.writeSnapshot(this, gapi, new GPG.CloudSaveListener() {
            @Override
            public void onTaskComplete() {

            }
        });
    }

    /**
     * Both handlers are empty. If connecting fails, no snapshot is written for that data change.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
