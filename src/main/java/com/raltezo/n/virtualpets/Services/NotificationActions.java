/*
 * Carries out pet actions chosen from a notification and then syncs state. onHandleIntent reads an
 * int action, feeds or cleans the pet through a Pet backed by SettingsManager, cancels the
 * matching notification, then connects a Google API client. onConnected pushes settings over that
 * client. If the intent carried a watch action, onConnected also messages wearable nodes. The
 * intent is kept in mIntent so that onConnected can still read the watch action after the
 * asynchronous connect.
 */
package com.raltezo.n.virtualpets.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.ConnectionUtils;
import com.raltezo.n.virtualpets.Utils.NotificationUtils;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * An {@link IntentService} that performs pet actions triggered from notifications
 * and forwards watch actions to connected nodes.
 */
public class NotificationActions extends IntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = "virtualpets:NActions";
    public static final String ACTION = "ACTION";
    /**
     * Codes read from the ACTION extra. ACTION_NULL is the default when the extra is absent.
     * ACTION_SLEEP has no case in onHandleIntent, so that code only triggers the sync.
     */
    public static final int ACTION_NULL = 1,
            ACTION_FEED = 2,
            ACTION_CLEAN = 3,
            ACTION_SLEEP = 5;
    /**
     * Extra key for the int action to forward to the watch; ACTION_NULL means none.
     */
    public static final String ACTION_WATCH = "ACTION_WATCH";
    /**
     * Set in onHandleIntent and read in onConnected. Each new intent overwrites both.
     */
    GoogleApiClient gapi;
    Intent mIntent;

    public NotificationActions() {
        super("NotificationActions");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            mIntent = intent;
            // An intent without extras does nothing at all, not even the sync. An intent with
            // extras but no ACTION skips the switch and only syncs.
            if (intent.getExtras() != null) {
                Log.d(TAG, "Found intent " + intent.getExtras().toString());
                int action = intent.getIntExtra(ACTION, ACTION_NULL);
                Log.d(TAG, "Execute " + action);
                switch (action) {
                    case ACTION_FEED:
                        Pet p = new Pet(new SettingsManager(getApplicationContext()));
                        Log.d(TAG, "Feed pet");
                        cancelNotification(NotificationUtils.NEEDS_FOOD);
                        p.feed();
                        break;
                    case ACTION_CLEAN:
                        // p is declared in the feed case and reused here, because all cases of a
                        // switch share one scope.
                        p = new Pet(new SettingsManager(getApplicationContext()));
                        cancelNotification(NotificationUtils.NEEDS_CLEANING);
                        p.clean();
                        break;
                }
                // Built from the application context and connected whichever action ran, so every
                // intent with extras ends in a settings push.
                gapi = new GoogleApiClient.Builder(getApplicationContext())
                        .addApi(Drive.API)
                        .addApi(Games.API)
                        .addApi(Plus.API)
                        .addApiIfAvailable(Wearable.API)
                        .addApiIfAvailable(Fitness.HISTORY_API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Games.SCOPE_GAMES)
                        .addScope(Plus.SCOPE_PLUS_LOGIN)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                gapi.connect();
            }
        } else {
            Log.d(TAG, "No intent attached with launch");
        }
    }

    private void cancelNotification(int nid) {
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
        mNotificationManager.cancel(nid);
    }

    @Override
    public void onConnected(Bundle bundle) {
        final SettingsManager sm = new SettingsManager(getApplicationContext());
        sm.setSyncableSettingsManager(gapi);
        Log.d(TAG, "Connected, pushing");
        sm.pushData();
        // Read from the stored intent, since the connection callback does not receive the original
        // intent.
        final int action_watch = mIntent.getIntExtra(ACTION_WATCH, ACTION_NULL);
        if (action_watch != ACTION_NULL) {
            // Two sends follow. The thread below messages every nearby connected node directly.
            // The NodeManager sends action_watch as text once its listener reports a found node.
            final ConnectionUtils.NodeManager nodeManager = new ConnectionUtils.NodeManager(gapi,
                    getString(R.string.CAPABILITY_ANDROID_WEAR), MessageListener.NOTIFICATION_ACTIONS_PATH);
            Log.d(TAG, "Start looking for nodes");
            // await() blocks until the node list returns, so it runs on a separate thread instead
            // of the connection callback's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(gapi).await();
                    for (final Node node : nodes.getNodes()) {
                        Log.i(TAG, "pinging to: " + node.getDisplayName());
                        Log.i(TAG, "" + node.isNearby());
                        if (node.isNearby()) {// Ping every nearby node
                            // Each nearby node receives the text "2" on the notification-actions
                            // path. Only the NodeManager send below carries action_watch.
                            byte[] voiceData = "2".getBytes();
                            Wearable.MessageApi.sendMessage(gapi, node.getId(),
                                    MessageListener.NOTIFICATION_ACTIONS_PATH, voiceData)
                                    .setResultCallback(new ResultCallback() {
                                        @Override
                                        public void onResult(Result result) {
                                            // The callback uses the raw ResultCallback type, so
                                            // the result is cast to SendMessageResult to read its
                                            // status.
                                            MessageApi.SendMessageResult sendResult =
                                                    (MessageApi.SendMessageResult) result;
                                            if (!sendResult.getStatus().isSuccess()) {
                                                Log.d(TAG, "Sending 2 to " + node.getId() + " failed");
                                            } else {
                                                Log.d(TAG, "Sending 2 to " + node.getId() + " succeeds");
                                            }
                                        }
                                    });
                            Log.d(TAG, "Sending " + action_watch + " to random node");
                        }
                    }
                }
            }).start();
            // The message is sent only when onNodeFound fires. This happens after the listener is
            // attached to the already-built NodeManager.
            nodeManager.setNodeListener(new ConnectionUtils.NodeListener() {
                @Override
                public void onNodeFound() {
                    nodeManager.sendMessage("" + action_watch);
                    Log.d(TAG, "Sending " + action_watch + " to node");
                }
            });
        } else {
            Log.d(TAG, "No watch action requested");
        }
    }

    /**
     * Empty handlers: after a suspended or failed connect, no push and no watch message are made.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
