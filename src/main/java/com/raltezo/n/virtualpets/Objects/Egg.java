/*
 * Tracks an unhatched pet's incubation, keeping all state in SettingsManager under string-resource
 * keys. Steps live as a comma-separated list of daily counts: setCurrentSteps replaces or appends
 * the latest entry, and getCurrentSteps sums the list. Progress is the larger of the step
 * percentage and the elapsed-hours percentage since the birth time that initialize stores. That
 * progress drives canHatch, the status text and the image URI, while write stores the species and
 * the egg flags.
 */
package com.raltezo.n.virtualpets.Objects;

import android.util.Log;

import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import java.util.Date;

public class Egg {

    SettingsManager sm;
    PetSpecies fetus;
    public static final String TAG = "virtualpets::Egg";

    public Egg(PetSpecies ps, SettingsManager s) {
        fetus = ps;
        sm = s;
        Log.d(TAG, "Chose an egg type");
        Log.d(TAG, s.getContext().getString(ps.getSpeciesName()));
    }

    public Egg(SettingsManager s) {
        // Restores the species by looking up the stored name, which write saves as the localized
        // display name from getSpecies.
        fetus = PetSpecies.find(s.getContext(), s.getString(R.string.sm_pet_species));
        sm = s;
    }

    /********************
     * PARAMETERS
     ********************/
    public String getSpecies() {
        Log.d(TAG, (fetus == null) + " is null");
        Log.d(TAG, sm.getContext().getString(fetus.getSpeciesName()));
        return sm.getContext().getString(fetus.getSpeciesName());
    }

    public int getHatchSteps() {
        return fetus.getHatchSteps();
    }

    public int getCurrentSteps() {
        // Total across all days, e.g. "120,300" sums to 420.
        CommaArray ca = new CommaArray(sm.getString(R.string.sm_pet_egg_steps_list));
        return (int) ca.sum();
    }

    /**
     * p is today's running count, not an increment. With list "120,300" last checked today, p=450
     * gives "120,450" and returns 570.
     */
    public int setCurrentSteps(int p) {
        Date from = new Date();
        from.setTime(sm.getLong(R.string.sm_pet_egg_steps_last_checked));
        Date to = new Date();
        CommaArray ca = new CommaArray(sm.getString(R.string.sm_pet_egg_steps_list));
        Log.d(TAG, from.getDate() + "<Date " + ca.size() + " <Size");
        Log.d(TAG, from.getDate() + ", " + to.getDate() + ", " + ca.toString());
        // The same day, month and year overwrites today's entry; any other date starts a new
        // daily entry.
        if(to.getDate() == from.getDate() && to.getMonth() == from.getMonth()
                && to.getYear() == from.getYear()) { //If today
            Log.d(TAG, "Update " + p);
            ca.set(ca.size() - 1, "" + p);
        } else {                            //If a new day has started
            Log.d(TAG, "Add " + p);
            ca.add("" + p);
        }
        Log.d(TAG, "List = " + ca.toString());
        Log.d(TAG, "Array = " + ca.arrayToString());
        sm.setString(R.string.sm_pet_egg_steps_list, ca.toString());
        // Saving the time lets the next call tell whether a new day has begun.
        sm.setLong(R.string.sm_pet_egg_steps_last_checked, new Date().getTime());

        Log.d(TAG, getCurrentSteps() + " " + getSpecies());
        Log.d(TAG, ca.toString());

        return getCurrentSteps();
    }
    /**
     * Compares only the day of the month, with n overriding today's. It never updates the
     * last-checked time, so every call compares against the same stored time.
     */
    public int setCurrentSteps(int n, int p) {
        Date from = new Date();
        from.setTime(sm.getLong(R.string.sm_pet_egg_steps_last_checked));
        Date to = new Date();
        to.setDate(n);
        CommaArray ca = new CommaArray(sm.getString(R.string.sm_pet_egg_steps_list));
        Log.d(TAG, from.getDate() + "<Date " + ca.size() + " <Size");
        Log.d(TAG, from.getDate() + ", " + to.getDate() + ", " + ca.toString());
        if(to.getDate() == from.getDate()) { //If today
            Log.d(TAG, "Update " + p);
            ca.set(ca.size() - 1, "" + p);
        } else {                            //If a new day has started
            Log.d(TAG, "Add " + p);
            ca.add("" + p);
        }
        Log.d(TAG, "List = " + ca.toString());
        Log.d(TAG, "Array = " + ca.arrayToString());
        sm.setString(R.string.sm_pet_egg_steps_list, ca.toString());

        Log.d(TAG, getCurrentSteps() + " " + getSpecies());
        Log.d(TAG, ca.toString());

        return getCurrentSteps();
    }
    /**
     * Writes to sm_pet_egg_steps_curr, not to the list that getCurrentSteps sums. With curr=100,
     * p=40 gives 140, while p=250 gives 100+(250-100)=250.
     */
    public int setCurrentStepsX(int p) {
        int curr = getCurrentSteps();
        Log.d(TAG, p + ", " + curr);
        if(p < curr) {
            curr += p;
        } else {
            curr += (p - curr);
        }
        Log.d(TAG, p + ", " + curr);
        sm.setInt(R.string.sm_pet_egg_steps_curr, curr);
        return curr;
    }

    /********************
     * APPLICATION
     ********************/

    public boolean canHatch() {
        int max = getHatchSteps();
        int curr = getCurrentSteps();
        // Either enough steps or enough elapsed time hatches the egg. Hours are truncated, so
        // 23h59m counts as 23, and the egg hatches once the whole hatch hours have passed.
        if(curr >= max) {
            return true;
        }
        Date date = new Date();
        long l = date.getTime();
        // Integer division of milliseconds by 3,600,000.
        l = (l - getBirthDate()) / (1000 * 60 * 60); //Get number of hours
        if (l >= fetus.getHatchHours()) {
            return true;
        }
        return false;
    }

    /**
     * If the value cannot be read as a long, it is parsed from its string form and saved back as a
     * long, so later reads take the first path.
     */
    public long getBirthDate() {
        try {
            return sm.getLong(R.string.sm_pet_born);
        } catch (Exception e) {
            sm.setLong(R.string.sm_pet_born, Long.parseLong(sm.getString(R.string.sm_pet_born)));
            return Long.parseLong(sm.getString(R.string.sm_pet_born));
        }
    }

    public long getHoursIncubating() {
        Date date = new Date();
        long l = date.getTime();
        // Whole hours since birth, truncated, so 90 minutes gives 1.
        return ((l - getBirthDate()) / (1000 * 60 * 60));
    }

    public void hatch() {
        // Only clears the egg flag, and only once canHatch is true.
        if(canHatch())
            sm.setBoolean(R.string.sm_pet_isegg, false);
    }

    public void write() {
        write(sm, false);
    }

    public void write(boolean clear) {
        write(sm, clear);
    }

    public void write(SettingsManager sm) {
        write(sm, false);
    }

    /**
     * Uses the given manager rather than the field. With clear set, both the list and the current
     * count start from zero.
     */
    public void write(SettingsManager sm, boolean clear) {
        sm.setString(R.string.sm_pet_species, getSpecies());
        sm.setBoolean(R.string.sm_pet_isegg, true);
        sm.setBoolean(R.string.sm_pet_exists, true);
        sm.setInt(R.string.sm_pet_egg_steps_max, getHatchSteps());
        if(clear) {
            sm.setInt(R.string.sm_pet_egg_steps_curr, 0);
            sm.setString(R.string.sm_pet_egg_steps_list, "");
        }
    }

    public void initialize() {
        // Starts the incubation clock that canHatch and getHatchingP measure from.
        sm.setLong(R.string.sm_pet_born, new Date().getTime());
        sm.setString(R.string.sm_pet_egg_steps_list, "");
    }

    public int getHatchingStatus() {
        // Maps progress to a status string id. For example, p=80 falls in the 75–95 band and gives
        // egg_hatcher_75.
        double p = getHatchingP();
        if(p < 25)
            return R.string.egg_hatcher_0;
        else if(p < 50)
            return R.string.egg_hatcher_25;
        else if(p < 75)
            return R.string.egg_hatcher_50;
        else if(p < 95)
            return R.string.egg_hatcher_75;
        else if(p < 100)
            return R.string.egg_hatcher_95;
        else if(p >= 100)
            return R.string.egg_hatcher_100;
        return R.string.egg_hatcher_0;
    }

    public String getImage() {
        double p = getHatchingP();
        // For example, p=60 selects egg_gentle, and 100 or more still gives egg_vigorous.
        if(p < 45) {
            return "android.resource://com.raltezo.n.virtualpets/drawable/egg_idle";
        } else if(p < 75) {
            return "android.resource://com.raltezo.n.virtualpets/drawable/egg_gentle";
        } else {
            return "android.resource://com.raltezo.n.virtualpets/drawable/egg_vigorous";
        }
    }

    public String getHatchingImage() {
        double p = getHatchingP();
        if(p < 100) {
            // getImage() already returns a full resource URI
            return getImage();
        } else {
            return "android.resource://com.raltezo.n.virtualpets/drawable/egg_hatch";
        }
    }

    private double getHatchingP() {
        int curr = getCurrentSteps();
        int max = getHatchSteps();
        Log.d(TAG, "Checking steps " + curr + " v " + max);
        // Floating-point share, e.g. 1500 of 3000 steps gives 50.0.
        double stepsP = 100.0 * curr / max;
        Date date = new Date();
        long l = date.getTime();
        Log.d(TAG, l + " " + getBirthDate());
        // Long division truncates before the double conversion: 12 hours into a 48-hour hatch
        // gives 25.
        double timeP = 100L * (l - getBirthDate()) / (1000 * 60 * 60 * fetus.getHatchHours());
        // Whichever measure is further along sets the progress, so a walker or a patient owner can
        // both hatch the egg.
        double p = Math.max(stepsP, timeP);
        Log.d(TAG, p + " <= " + stepsP + ", " + timeP);
        return p;
    }
}
