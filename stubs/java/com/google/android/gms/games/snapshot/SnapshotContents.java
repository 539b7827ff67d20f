/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.games.snapshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** A save's bytes: read from its file, and written there when the save is committed. */
public class SnapshotContents {
    private final File file;
    private byte[] pending;

    SnapshotContents(File file) {
        this.file = file;
    }

    public byte[] readFully() throws IOException {
        if (pending != null)
            return pending;
        return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
    }

    public boolean writeBytes(byte[] content) {
        pending = content;
        return true;
    }

    boolean commit() {
        if (pending == null)
            return true;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pending);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
