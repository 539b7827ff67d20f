/*
 * Loads a list of raw sound resources into one shared SoundPool and plays them by resource id.
 * Callers create the instance with CreateInstance, give the ids to setSounds, then call
 * InitializeSoundPool. After that, playSound plays a sound only while setPlaySound(true) is in
 * effect.
 */
package com.selratix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selratix.entity.ISoundPoolLoaded;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SoundPool for the current screen's sounds, played by their raw resource ids.
 */
public class SoundPoolManager {
    /**
     * Stays null until CreateInstance runs, so getInstance returns null before that.
     */
    private static SoundPoolManager instance;

    private List<Integer> sounds;
    private SoundPool soundPool;
    /**
     * Maps each raw resource id to the sample id that SoundPool.load returned; playSound looks
     * sounds up here.
     */
    private final Map<Integer, Integer> soundIds = new HashMap<>();
    private boolean playSound;

    public static void CreateInstance() {
        instance = new SoundPoolManager();
    }

    public static SoundPoolManager getInstance() {
        return instance;
    }

    public void setSounds(List<Integer> sounds) {
        this.sounds = sounds;
    }

    /**
     * Loads the sounds given to setSounds, and calls onSuccess once all of them are loaded.
     */
    public void InitializeSoundPool(Context context, final ISoundPoolLoaded loaded) {
        // The pool plays at most as many streams at once as there are sounds. setSounds must have
        // run first, or sounds is null and this throws.
        soundPool = new SoundPool(sounds.size(), AudioManager.STREAM_MUSIC, 0);
        // The count sits in a one-element array so the anonymous listener can decrement it. With
        // three sounds it goes 3, 2, 1, 0, and onSuccess fires on the third callback; the load
        // status is not looked at.
        final int[] remaining = {sounds.size()};
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (--remaining[0] == 0)
                    loaded.onSuccess();
            }
        });
        for (int rawId : sounds)
            soundIds.put(rawId, soundPool.load(context, rawId, 1));
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public void playSound(int rawId) {
        Integer soundId = soundIds.get(rawId);
        // An id that was never loaded is ignored. Otherwise the sound plays at full left and right
        // volume, priority 1, no loop, normal rate.
        if (playSound && soundId != null)
            soundPool.play(soundId, 1, 1, 1, 0, 1);
    }
}
