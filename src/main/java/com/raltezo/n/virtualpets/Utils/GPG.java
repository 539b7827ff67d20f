/*
 * Links the game to Google Play Games: it submits leaderboard scores, opens the leaderboard
 * screen, and loads or saves one named cloud snapshot. Loading and saving each run an AsyncTask
 * whose background step blocks on await. That step moves bytes between the snapshot and
 * SettingsManager through readSnapshot and writeSnapshot. Saving passes every open result to
 * processSnapshotOpenResult, and loading passes only conflicts; it picks the newer snapshot and
 * retries resolution a bounded number of times. When a task finishes, its CloudSaveListener is
 * called on the main thread whatever the outcome.
 */
package com.raltezo.n.virtualpets.Utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.raltezo.n.virtualpets.Home;
import com.raltezo.n.virtualpets.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

/**
 * Handles the logic behind Google Play Game processes
 */
public class GPG {
    public static String TAG = "virtualpets:GPG";
    /**
     * The count is raised before it is checked and callers start at 0, so calls run with counts 1,
     * 2 and 3. That allows at most three resolveConflict requests before giving up.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    private byte[] mSaveGameData;



    public static void updateLeaderboard(Activity mActivity, GoogleApiClient mGoogleApiClient, final String id, final long score) {
        // The submit call is issued from the UI thread. Its result callback below is empty, so
        // success or failure of the submission is never acted on.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PendingResult<Leaderboards.SubmitScoreResult> p =
                        Games.Leaderboards.submitScoreImmediate(
                                mGoogleApiClient, id, score);
                p.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
                    }
                });
            }
        });
    }
    public static void launchLeaderboardsIntent(Activity mActivity, GoogleApiClient mGoogleApiClient, String id) {
        Intent i = Games.Leaderboards
                .getLeaderboardIntent(mGoogleApiClient, id);
        // Request code 200 is what the activity's onActivityResult receives when the leaderboard
        // screen closes.
        mActivity.startActivityForResult(i, 200);
    }

    /**
     * Called from onPostExecute, so it runs on the main thread after the background work ends,
     * whether that work succeeded, failed or was skipped.
     */
    public interface CloudSaveListener {
        void onTaskComplete();
    }

    public static void loadFromSnapshot(
            final Context mContext,
            final GoogleApiClient mGoogleApiClient,
            final GPG.CloudSaveListener listener){
        // A one-element array lets the anonymous task assign the read bytes to a final local; the
        // initial inner array is replaced by readFully.
        final byte[][] mSaveGameData = new byte[1][1];
        // When the client is not connected no task is started, so the listener is never called on
        // this path.
        if (mGoogleApiClient.isConnected()) {
            AsyncTask<Void, Void, Integer> task =
                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... params) {
                            // Connection is checked again because it may drop between scheduling
                            // and running. Returning -1 still lets onPostExecute notify the
                            // listener.
                            if(!mGoogleApiClient.isConnected()) {
                                return -1;
                            }
                            // The third argument creates the snapshot when none exists yet; await
                            // blocks this worker thread until the open completes.
                            Snapshots.OpenSnapshotResult result = Games.Snapshots.open(mGoogleApiClient,
                                    mContext.getString(R.string.gpg_snapshot), true).await();
                            if (result.getStatus().isSuccess()) {
                                Snapshot mResolvedSnapshot = result.getSnapshot();
                                SettingsManager sm = new SettingsManager(mContext);

                                try {
                                    mSaveGameData[0] = mResolvedSnapshot.getSnapshotContents().readFully();
                                    sm.readSnapshot(mSaveGameData[0]);
                                    Log.d(TAG, "Read fully");
                                    // Loading changes nothing in the cloud, so the open snapshot
                                    // is closed unchanged.
                                    Games.Snapshots.discardAndClose(mGoogleApiClient, mResolvedSnapshot);
                                } catch (IOException e) {
                                    Log.e(TAG, "Error while reading Snapshot.", e);
                                }
                            } else {
                                Log.e(TAG, "Error while loading: "
                                        + result.getStatus().getStatusCode());
                                Log.e(TAG, "" + result.getStatus().getStatusMessage());
                                // Only STATUS_SNAPSHOT_CONFLICT leads into resolution. Any
                                // other failure is just logged.
                                if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                                    // Runs the helper's own conflict resolution first. Its
                                    // returned snapshot is the resolved one; the choice below is
                                    // made only when it returns none.
                                    Snapshot mResolvedSnapshot = processSnapshotOpenResult(mContext,
                                            mGoogleApiClient, result, 0);
                                    // Records whether the helper supplied the snapshot, since that
                                    // decides below whether it is just closed or used to resolve
                                    // the conflict by id.
                                    final boolean resolved = mResolvedSnapshot != null;
                                    if (resolved) {
                                        Log.d(TAG, "Resolved");
                                    } else if(result.getSnapshot().getMetadata().getLastModifiedTimestamp() >
                                            result.getConflictingSnapshot().getMetadata().getLastModifiedTimestamp() &&
                                            result.getSnapshot().getSnapshotContents() != null) {
                                        // Example: local snapshot modified at 2000, conflicting
                                        // one at 1500, local contents present, so the local one is
                                        // kept. Equal timestamps fall through to the conflicting
                                        // snapshot.
                                        Log.d(TAG, "Keep snap");
                                        mResolvedSnapshot = result.getSnapshot();
                                    } else if(result.getConflictingSnapshot().getSnapshotContents() != null) {
                                        Log.d(TAG, "Get conflicter");
                                        mResolvedSnapshot = result.getConflictingSnapshot();
                                    } else {
                                        Log.d(TAG, "Get neither");
                                        mResolvedSnapshot = result.getSnapshot();
                                    }
                                    if(mGoogleApiClient.isConnected()) {
                                        try {
                                            // With no contents there is nothing to restore, so
                                            // settings stay as they were and only an error is
                                            // logged.
                                            if(mResolvedSnapshot.getSnapshotContents() != null) {
                                                SettingsManager sm = new SettingsManager(mContext);
                                                mSaveGameData[0] = mResolvedSnapshot.getSnapshotContents().readFully();
                                                sm.readSnapshot(mSaveGameData[0]);
                                                Log.d(TAG, "Read conflict fully");
                                            } else {
                                                Log.e(TAG, "You are broken, maybe never been");
                                            }
                                        } catch (IOException e) {
                                            Log.e(TAG, "Error while reading conflicted Snapshot.", e);
                                        }
                                        // Once read, the helper's snapshot is closed unchanged;
                                        // the choice resolves the conflict by its id instead.
                                        if (resolved)
                                            Games.Snapshots.discardAndClose(mGoogleApiClient, mResolvedSnapshot);
                                        else
                                            Games.Snapshots.resolveConflict(mGoogleApiClient,
                                                    result.getConflictId(), mResolvedSnapshot).await();
                                    }
                                }
                            }
                            // Reports the status of the first open, not of any conflict
                            // resolution, and onPostExecute ignores the value.
                            return result.getStatus().getStatusCode();
                        }

                        @Override
                        protected void onPostExecute(Integer status) {
                            if (listener != null) {
                                listener.onTaskComplete();
                            }
                        }
                    };
            task.execute();
        }
    }
    public static void writeSnapshot(
            final Context mContext,
            final GoogleApiClient mGoogleApiClient,
            final GPG.CloudSaveListener listener){
        AsyncTask<Void, Void, Integer> task =
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        // The connection is checked inside the task, unlike loading, so the
                        // listener is called even when disconnected.
                        if(mGoogleApiClient.isConnected()) {
                            try {
                                Snapshots.OpenSnapshotResult result = Games.Snapshots.open(mGoogleApiClient,
                                        mContext.getString(R.string.gpg_snapshot), true).await();
                                // An open snapshot, or a conflict's resolved one; null when it
                                // could not be resolved.
                                Snapshot mResolvedSnapshot = processSnapshotOpenResult(mContext,
                                        mGoogleApiClient, result, 0);
                                if (mResolvedSnapshot != null) {
                                    SettingsManager sm = new SettingsManager(mContext);

                                    // The current settings, serialized by SettingsManager, replace
                                    // the snapshot's contents in full.
                                    mResolvedSnapshot.getSnapshotContents().writeBytes(
                                            sm.writeSnapshot());
                                    // The launcher icon and a fixed description become the cover
                                    // shown for this save in the Play Games UI.
                                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                            .setCoverImage(BitmapFactory.decodeResource(mContext.getResources(),
                                                    R.mipmap.ic_launcher))
                                            .setDescription("Saved game")
                                            .build();
                                    // The commit is not awaited, so the log below only means the
                                    // commit was requested.
                                    Games.Snapshots.commitAndClose(mGoogleApiClient, mResolvedSnapshot, metadataChange);
                                    Log.d(TAG, "Snapshot appears to be saved");
                                } else {
                                    Log.e(TAG, "Error while loading: "
                                            + result.getStatus().getStatusCode());
                                }
                                return result.getStatus().getStatusCode();
                            } catch(Exception e) {
                                Log.e(TAG, "" + e.getMessage());
                                e.printStackTrace();
                                NotificationManagerCompat mNotificationManager =
                                        NotificationManagerCompat.from(mContext);

                                Intent i = new Intent(mContext, Home.class);
                                SettingsManager sm = new SettingsManager(mContext);
                                // The notification is posted only when the user's notification
                                // preference is on.
                                if (sm.getBoolean(R.string.pref_key_notifications)) {
                                    // The fixed id 905 means each later failure replaces the same
                                    // notification rather than adding another. Tapping it opens
                                    // Home.
                                    mNotificationManager.notify(905,
                                            new android.support.v7.app.NotificationCompat.Builder(mContext)
                                                    .setContentTitle("Please sign in to Google Play Games")
                                                    .setContentIntent(PendingIntent.getActivity(mContext, 0, i, 0))
                                                    .setContentText("Cloud saves will be disabled until you sign in")
                                                    .setStyle(new NotificationCompat.BigTextStyle()
                                                    .setBigContentTitle("Please sign in to Google Play Games")
                                                    .setSummaryText(e.getMessage()))
                                                    .setSmallIcon(R.drawable.ic_stat_ic_notification2)
                                                    .build());
                                }
                            }
                        } else {
                            Log.d(TAG, "Not connected");
                        }
                        return -1;
                    }

                    @Override
                    protected void onPostExecute(Integer status) {
                        if (listener != null) {
                            listener.onTaskComplete();
                        }
                    }
                };
        task.execute();
    }

    /**
     * Turns an open result into a usable snapshot. OK and contents-unavailable results return the
     * result's snapshot directly. Conflicts are resolved toward the newer snapshot and the new
     * result is fed back in recursively. Every other status, a lost connection, an exception or
     * exhausted retries yields null. It blocks on await, so both callers here run it from a
     * background task.
     */
    public static Snapshot processSnapshotOpenResult(
            final Context mContext,
            GoogleApiClient mGoogleApiClient,
            Snapshots.OpenSnapshotResult result, int retryCount) {

        Snapshot mResolvedSnapshot = null;
        retryCount++;

        int status = result.getStatus().getStatusCode();

        Log.i(TAG, "Save Result status: " + status);

        if (status == GamesStatusCodes.STATUS_OK) {
            mResolvedSnapshot = result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            mResolvedSnapshot = result.getSnapshot();

        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            Snapshot newestSnapshot = snapshot;

            // The comparison is strictly less-than, so on a tie the original snapshot wins.
            // Example: 1000 against 1200 picks the conflicting snapshot.
            if (snapshot.getMetadata().getLastModifiedTimestamp() <
                    conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                newestSnapshot = conflictSnapshot;
            }

            // While disconnected no resolution is attempted and the method returns null.
            if (mGoogleApiClient.isConnected()) {
                try {
                    PendingResult<Snapshots.OpenSnapshotResult> pendingResult =
                            Games.Snapshots.resolveConflict(mGoogleApiClient, result.getConflictId(),
                                    newestSnapshot);
                    Snapshots.OpenSnapshotResult resolveResult = pendingResult.await();
                    // The resolution's own result may be another conflict, so it is processed
                    // again while retries remain. Once the limit is hit, that result is dropped
                    // and null is returned.
                    if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                        // Recursively attempt again
                        return processSnapshotOpenResult(mContext, mGoogleApiClient,
                                resolveResult, retryCount);
                    } else {
                        // Failed, log error and show Toast to the user
                        final String message = "Could not resolve snapshot conflicts";
                        Log.e(TAG, message);
                        // This runs on a worker thread, so the toast is shown on the main one.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors during resolution are logged and swallowed; the caller sees null.
                    Log.e(TAG, "Non-fatal error happened");
                    e.printStackTrace();
                }
            }
        }

        return mResolvedSnapshot;
    }
}
