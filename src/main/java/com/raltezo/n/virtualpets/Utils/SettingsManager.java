/*
 * Reads and writes typed values in the default SharedPreferences, with keys given as string
 * resource ids or raw strings. For syncing, writeSnapshot packs every stored entry into a byte
 * array. pushData sends that array as a Wearable data item once a client has been set through
 * setSyncableSettingsManager. On the receiving side, pullData passes matching data items to
 * readSnapshot, which writes them back into the local store.
 */
package com.raltezo.n.virtualpets.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The app's settings, kept in its default SharedPreferences so that the preference screen and the
 * code read one store. A key given as a string resource id is the text of that string.
 */
public class SettingsManager {
    /** The Wearable data item path that carries the settings between the phone and the watch. */
    private static final String SYNC_PATH = "/settings";

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Null until setSyncableSettingsManager is called, and only pushData uses it.
     */
    private GoogleApiClient client;

    public SettingsManager(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Context getContext() {
        return context;
    }

    private String key(int resId) {
        return context.getString(resId);
    }

    public boolean getBoolean(int resId) {
        return getBoolean(key(resId), false);
    }

    public boolean getBoolean(int resId, boolean def) {
        return getBoolean(key(resId), def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBoolean(int resId, boolean value) {
        setBoolean(key(resId), value);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates the in-memory store at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(int resId) {
        // An unset string reads as "NULL", the text that CommaArray treats as an empty list.
        return prefs.getString(key(resId), "NULL");
    }

    public void setString(int resId, String value) {
        prefs.edit().putString(key(resId), value).apply();
    }

    public int getInt(int resId) {
        // Unset ints and longs read as 0.
        return prefs.getInt(key(resId), 0);
    }

    public void setInt(int resId, int value) {
        prefs.edit().putInt(key(resId), value).apply();
    }

    public long getLong(int resId) {
        return prefs.getLong(key(resId), 0);
    }

    public void setLong(int resId, long value) {
        prefs.edit().putLong(key(resId), value).apply();
    }

    public void setSyncableSettingsManager(GoogleApiClient client) {
        this.client = client;
    }

    /**
     * Sends all settings to the other device as one data item. Does not wait for the result, and
     * does nothing without a connected client.
     */
    public void pushData() {
        // Returns without sending when no client has been set or the client is not connected yet.
        if (client == null || !client.isConnected())
            return;
        PutDataRequest request = PutDataRequest.create(SYNC_PATH);
        request.setData(writeSnapshot());
        // The returned pending result is not kept, so success or failure is not seen here.
        Wearable.DataApi.putDataItem(client, request);
    }

    /**
     * Writes the settings that the other device pushed.
     */
    public void pullData(DataEventBuffer events) {
        for (DataEvent event : events) {
            // Deletions and items on other paths are skipped.
            if (event.getType() == DataEvent.TYPE_CHANGED
                    && SYNC_PATH.equals(event.getDataItem().getUri().getPath())) {
                try {
                    readSnapshot(event.getDataItem().getData());
                } catch (IOException e) {
                    // A malformed snapshot is only printed, and because readSnapshot applies
                    // nothing until it has read every entry, none of its settings is written.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All settings, each with its type, as bytes.
     */
    public byte[] writeSnapshot() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            Map<String, ?> all = prefs.getAll();
            // The layout is an int count, then for each entry its UTF key, a type byte and the
            // value; one boolean under key "ab" takes 4 + 4 + 1 + 1 = 10 bytes.
            out.writeInt(all.size());
            for (Map.Entry<String, ?> e : all.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof Boolean) {
                    out.writeByte('b');
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof Integer) {
                    out.writeByte('i');
                    out.writeInt((Integer) v);
                } else if (v instanceof Long) {
                    out.writeByte('l');
                    out.writeLong((Long) v);
                } else {
                    // Strings and any other type, such as floats or string sets, are written as
                    // text and read back as strings.
                    out.writeByte('s');
                    out.writeUTF(String.valueOf(v));
                }
            }
            out.flush();
        } catch (IOException e) {
            // The byte-array stream itself does not fail, so this is reached through writeUTF,
            // which throws for text over 65535 encoded bytes.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Writes back the settings of a snapshot made by writeSnapshot().
     */
    public void readSnapshot(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // All entries go into one editor, so none is applied until the whole snapshot has been
        // read.
        SharedPreferences.Editor editor = prefs.edit();
        int count = in.readInt();
        // Keys that are missing from the snapshot keep their local values.
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            switch (in.readByte()) {
                case 'b': editor.putBoolean(key, in.readBoolean()); break;
                case 'i': editor.putInt(key, in.readInt()); break;
                case 'l': editor.putLong(key, in.readLong()); break;
                case 's': editor.putString(key, in.readUTF()); break;
                // An unknown type byte aborts the read before apply, so nothing from this snapshot
                // is stored.
                default: throw new IOException("Unknown setting type for " + key);
            }
        }
        editor.apply();
    }
}
