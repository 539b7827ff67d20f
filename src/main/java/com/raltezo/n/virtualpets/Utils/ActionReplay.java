/*
 * Developer cheat helpers that act directly on stored game state. The pet and data helpers each
 * build a fresh SettingsManager from the given Context and overwrite keys through it. The egg
 * helpers change an Egg's step count and then call its write method.
 */
package com.raltezo.n.virtualpets.Utils;

import android.content.Context;

import com.raltezo.n.virtualpets.Objects.Egg;
import com.raltezo.n.virtualpets.R;

/**
 * A collection of cheat utilities
 */
public class ActionReplay {
    /**
     * Cheats for the current pet
     */
    public static class PetUtils {
        /**
         * Ends the adoption of this pet
         */
        public static void killPet(Context context) {
            // Marks the pet as gone and blanks its name; no other pet keys are touched.
            SettingsManager sm = new SettingsManager(context);
            sm.setBoolean(R.string.sm_pet_exists, false);
            sm.setString(R.string.sm_pet_name, "");
        }

        public static void toggleLamp(Context context) {
            SettingsManager sm = new SettingsManager(context);
            // Reads the flag by resource id and stores its negation under the key's resolved
            // string, so each call flips the lamp state.
            sm.setBoolean(context.getString(R.string.sm_lamp), !sm.getBoolean(R.string.sm_lamp));
        }
    }

    public static class DataUtils {
        public static void resetGuidebook(Context context) {
            SettingsManager sm = new SettingsManager(context);
            // Overwrites the whole stored guidebook value with just the puppy species name.
            sm.setString(R.string.sm_guidebook, context.getString(R.string.species_puppy));
        }
        public static void resetNursery(Context context) {
            SettingsManager sm = new SettingsManager(context);
            sm.setString(R.string.sm_stasis, context.getString(R.string.species_puppy));
        }
        public static void resetEggsteps(Context context) {
            SettingsManager sm = new SettingsManager(context);
            // Replaces the whole step list with the single entry 0.
            sm.setString(R.string.sm_pet_egg_steps_list, "0");
        }
    }

    /**
     * Egg cheat utils that allow the user/tester
     * to increment the steps of an egg
     */
    public static class EggUtils {
        public static void maxEggSteps(Egg e) {
            // Sets the current steps straight to the egg's hatch threshold.
            e.setCurrentSteps(e.getHatchSteps());
            e.write();
        }

        public static void incEggSteps(Egg e) {
            // Each call adds a fixed 500 steps, with no cap at the hatch threshold in this method.
            e.setCurrentSteps(e.getCurrentSteps()+500);
            e.write();
        }

        public static void incEggSteps(Egg e, boolean date) {
            if(date) {
                // A random value from 0 to 30 inclusive is passed with the raised step count to
                // the two-argument setter. When date is false the method does nothing.
                int time = (int) (Math.round(Math.random() * 30));
                e.setCurrentSteps(time, e.getCurrentSteps()+500);
                e.write();
            }
        }
    }
}
