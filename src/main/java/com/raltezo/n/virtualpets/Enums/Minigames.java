/*
 * Maps each minigame to its title string resource and the activity class that runs it. The static
 * helpers build parallel arrays of localized names and activity classes, indexed the same way as
 * values(), so one position selects matching entries in both arrays.
 */
package com.raltezo.n.virtualpets.Enums;

import android.content.Context;

import com.raltezo.n.virtualpets.Games.CarrotFind;
import com.raltezo.n.virtualpets.Games.Flappy;
import com.raltezo.n.virtualpets.Games.MoleWhack;
import com.raltezo.n.virtualpets.Games.Swimmer;
import com.raltezo.n.virtualpets.Games.WeSpy;
import com.raltezo.n.virtualpets.R;

public enum Minigames {
    MOLE_WHACK(R.string.title_activity_mole_whack, MoleWhack.class),
    CARROT_FIND(R.string.title_activity_carrot_find, CarrotFind.class),
    FLAPPY(R.string.title_activity_flappy, Flappy.class),
    SWIMMER(R.string.title_activity_swimmer, Swimmer.class),
    WE_SPY(R.string.title_activity_we_spy, WeSpy.class);

    int name;
    Class activity;
    /**
     * Every constant uses the two-argument constructor, so this is currently true for each one.
     */
    boolean enable;

    Minigames(int name, Class activity) {
        this.name = name;
        this.activity = activity;
        this.enable = true;
    }

    Minigames(int name, Class activity, boolean enable) {
        this.name = name;
        this.activity = activity;
        this.enable = enable;
    }

    /**
     * Resolves each enabled game's title through the context; a disabled game leaves null at its
     * index rather than shifting later entries, which keeps this array aligned with
     * getGameActivities.
     */
    public static String[] getGameNames(Context mContext) {
        String[] names = new String[values().length];
        for (int i = 0; i<values().length; i++) if (values()[i].enable) {
            names[i] = mContext.getString(values()[i].name);
        }
        return names;
    }
    public static Class[] getGameActivities() {
        Class[] activities = new Class[values().length];
        for (int i = 0; i<values().length; i++) if (values()[i].enable) {
            activities[i] = values()[i].activity;
        }
        return activities;
    }
}
