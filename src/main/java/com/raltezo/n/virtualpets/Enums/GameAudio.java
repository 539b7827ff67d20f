/*
 * Lists the game's sound effects and music. Each constant pairs a display title, a music flag and
 * a raw resource ID. sounds() hands all of them out as one list for callers that iterate over
 * every clip.
 */
package com.raltezo.n.virtualpets.Enums;

import com.raltezo.n.virtualpets.R;

import java.util.Arrays;
import java.util.List;

public enum GameAudio {
    DRINKING("Drinking", false, R.raw.drinking3),
    FLUSH("Clean", false, R.raw.flush),
    FALLING("Death", false, R.raw.fall_death2),
    SUCCESS("Success", false, R.raw.chime),
    LIGHT_ON("Lamp On", false, R.raw.light_on),
    LIGHT_OFF("Lamp Off", false, R.raw.light_off),
    WHACK("Hit", false, R.raw.whack2),
    PUPPY("Puppup", false, R.raw.puppy_speak),
    BIRD("Ptearrot", false, R.raw.bird_speak),
    RABBIT("Rabbite", false, R.raw.rabbit_speak),
    FISH("Tadphish", false, R.raw.fish_speak),
    TOUCAN("Tooky", false, R.raw.toucan_speak),
    TOONLAND("Summer in Toonland - Alex Moreno", true, R.raw.david_levy_summer_in_toonland);

    private String title;
    /**
     * True only for TOONLAND; every other constant is a short effect.
     */
    private boolean isMusic;
    private int res_id;

    GameAudio(String title, boolean isMusic, int res_id) {
        this.title = title;
        this.isMusic = isMusic;
        this.res_id = res_id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMusic() {
        return isMusic;
    }

    public int getResource() {
        return res_id;
    }

    /**
     * Returns all thirteen constants as a fixed-size list whose order differs from declaration
     * order: TOONLAND follows WHACK, and BIRD comes after FISH.
     */
    public static List<GameAudio> sounds() {
        return Arrays.asList(DRINKING,
                FLUSH,
                FALLING,
                SUCCESS,
                LIGHT_ON,
                LIGHT_OFF,
                WHACK,
                TOONLAND,
                PUPPY,
                RABBIT,
                FISH,
                BIRD,
                TOUCAN);
    }
}
