/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.games.snapshot;

import java.io.File;

public class Snapshot {
    private final File file;
    private final SnapshotContents contents;

    Snapshot(File file) {
        this.file = file;
        this.contents = new SnapshotContents(file);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata(file.lastModified());
    }

    boolean commit() {
        return contents.commit();
    }
}
