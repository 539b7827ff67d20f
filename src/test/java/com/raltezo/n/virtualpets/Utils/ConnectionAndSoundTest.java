/*
 * Three Robolectric tests of the project's connection and sound helpers. connected() builds a
 * Wearable GoogleApiClient and connects it, then calls Host's run(200). The node test checks that
 * a listener added after discovery is still told, and that sendMessage delivers its path and bytes
 * as a started service. The settings test checks that pushData sends only with a connected client.
 * The sound test reaches SoundPoolManager's private pool through its Robolectric shadow.
 */
package com.raltezo.n.virtualpets.Utils;

import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.raltezo.n.virtualpets.R;
import com.selratix.entity.ISoundPoolLoaded;
import com.selratix.utils.SoundPoolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.raltezo.n.virtualpets.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionAndSoundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private GoogleApiClient connected() {
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        run(200);
        return client;
    }

    @Test
    public void aListenerSetLateHearsOfTheNodesAlreadyFound() {
        // run(100) happens before the listener exists, so nodes are already found when it is set.
        ConnectionUtils.NodeManager nodes = new ConnectionUtils.NodeManager(connected(), "watch", "/notification");
        run(100);
        // Slot 0 counts onNodeFound and slot 1 counts onFirstNodeFound. An array lets the
        // anonymous listener change them.
        final int[] heard = {0, 0};
        nodes.setNodeListener(new ConnectionUtils.NodeListener() {
            @Override
            public void onNodeFound() {
                heard[0]++;
            }

            @Override
            public void onFirstNodeFound() {
                heard[1]++;
            }
        });
        // This is checked with no run in between, so both calls must happen inside setNodeListener
        // itself.
        assertArrayEquals(new int[]{1, 1}, heard);
        nodes.sendMessage("5");
        // The message arrives as a started service Intent; "5" is sent as bytes and read back with
        // the default charset.
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals("/notification", delivered.getStringExtra("com.google.android.gms.wearable.MESSAGE_PATH"));
        assertEquals("5", new String(delivered.getByteArrayExtra("com.google.android.gms.wearable.BYTES")));
    }

    @Test
    public void pushWithoutAConnectedClientSendsNothing() {
        SettingsManager sm = settings();
        // Neither this push with no client nor the next one with an unconnected client may start a
        // service. The single check after both covers them.
        sm.pushData();
        sm.setSyncableSettingsManager(new GoogleApiClient.Builder(app).addApi(Wearable.API).build());
        sm.pushData();
        assertNull(shadowOf(app).getNextStartedService());
        sm.setSyncableSettingsManager(connected());
        sm.pushData();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void soundsAreLoadedThenPlayedByTheirRawIds() throws Exception {
        // CreateInstance must come before getInstance, and setSounds must come before
        // InitializeSoundPool.
        SoundPoolManager.CreateInstance();
        SoundPoolManager sounds = SoundPoolManager.getInstance();
        sounds.setSounds(Arrays.asList(R.raw.whack2, R.raw.chime));
        final boolean[] loaded = {false};
        sounds.InitializeSoundPool(app, new ISoundPoolLoaded() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }
        });
        Field field = SoundPoolManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = Shadow.extract((SoundPool) field.get(sounds));
        pool.notifyResourceLoaded(R.raw.whack2, true);
        // onSuccess waits for every listed sound: after whack2 only it is still false, and chime
        // completes it.
        assertFalse(loaded[0]);
        pool.notifyResourceLoaded(R.raw.chime, true);
        assertTrue(loaded[0]);

        sounds.playSound(R.raw.chime);
        // Playing is off until setPlaySound(true), so this first call plays nothing.
        assertFalse(pool.wasResourcePlayed(R.raw.chime));
        sounds.setPlaySound(true);
        sounds.playSound(R.raw.chime);
        assertTrue(pool.wasResourcePlayed(R.raw.chime));
        // Only the requested raw id is played.
        assertFalse(pool.wasResourcePlayed(R.raw.whack2));
    }
}
