/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final long lastModified;

    SnapshotMetadata(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModifiedTimestamp() {
        return lastModified;
    }
}
