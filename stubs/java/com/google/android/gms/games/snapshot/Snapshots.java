/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.File;

/** Saved games, each a file named after the save in the app's files folder. No conflicts arise. */
public class Snapshots {
    public static class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;

        OpenSnapshotResult(Status status, Snapshot snapshot) {
            this.status = status;
            this.snapshot = snapshot;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return null;
        }

        public String getConflictId() {
            return null;
        }
    }

    private static File file(GoogleApiClient client, String name) {
        return new File(new File(client.getContext().getFilesDir(), "snapshots"), name);
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing) {
        Games.checkSignedIn(client);
        return new PendingResult<>(new OpenSnapshotResult(Status.SUCCESS, new Snapshot(file(client, name))));
    }

    public PendingResult<Result> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        Games.checkSignedIn(client);
        return new PendingResult<Result>(snapshot.commit() ? Status.SUCCESS : new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE));
    }

    /** Closes the snapshot; the changes made to its contents are dropped, not written. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        Games.checkSignedIn(client);
        snapshot.getSnapshotContents().writeBytes(null);
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        Games.checkSignedIn(client);
        snapshot.commit();
        return new PendingResult<>(new OpenSnapshotResult(Status.SUCCESS, snapshot));
    }
}
