/*
 * Holds the pet's vitals as six comma-separated fields: checked time, illness level, last medicine
 * time, egg conception time, last mating time and a ran-away flag. Every mutator except ranAway
 * writes the whole string back to settings through save, which builds a SettingsManager from the
 * stored Context and throws when that Context is null.
 */
package com.raltezo.n.virtualpets.Objects;

import android.content.Context;
import android.util.Log;

import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import java.util.Date;

public class PetVitals extends CommaArray {
    private static String TAG = "virtualpets:Vitals";
    private static int SIZE = 6;
    Context mContext;

    public PetVitals(String d) {
        this(d, null);
    }

    /**
     * An empty string becomes six zeros that are saved at once, so building from an empty string
     * with no Context throws; fewer than six entries are overwritten with zeros and saved.
     */
    public PetVitals(String d, Context c) {
        super(d);
        mContext = c;
        if(d.isEmpty()) {
            add("0");
            add("0");
            add("0");
            add("0");
            add("0");
            add("0");
            save();
        }
        if(size()<SIZE) {
            set(0, "0");
            set(1, "0");
            set(2, "0");
            set(3, "0");
            set(4, "0");
            set(5, "0");
            save();
        }
    }

    public void updateCheckedTime() {
        set(0, "" + (new Date()).getTime());
        save();
    }

    public long getCheckedTime() {
        return Long.parseLong(get(0));
    }

    public long getCheckedTimeInHours() {
        // Absolute whole hours, so a check time in the future still counts up.
        return Math.abs((new Date()).getTime()-getCheckedTime())/1000/60/60;
    }

    public boolean shouldRefreshVitals() {
        int VITALS_REFRESH_HOURS = 6;
        return getCheckedTimeInHours() >= VITALS_REFRESH_HOURS;
    }

    /*
    Illness sm_pet_illness
    1-12
     */

    public int getIllnessLevel() { return Integer.parseInt(get(1)); }

    public long getLastMedicine() {
        return Long.parseLong(get(2));
    }

    public long getLastMedicineInHours() {
        return ( (new Date()).getTime()-getLastMedicine())/1000/60/60;
    }

    public boolean shouldGetSicker() {
        // More than 3 whole hours since medicine; a stored 0 counts from the epoch and so gives
        // true.
        return getLastMedicineInHours()>3;
    }

    public void makeSicker() {
        set(1, "" + (getIllnessLevel()+1));
        Log.d(TAG, "Pet got sicker " + getIllnessLevel());
        save();
    }

    public void died() {
        set(1, "100");
        save();
    }

    public boolean isDead() {
        // Levels above 12 mean dead; died sets 100 to pass this test.
        return getIllnessLevel() > 12;
    }

    public boolean isAlive() {
        return !isDead();
    }

    public void makeHealthier() {
        set(1, "" + (getIllnessLevel()-2));
        set(2, "" + new Date().getTime());
        Log.d(TAG, "Pet got better " + getIllnessLevel());
        save();
    }

    public void eggHasBeenConceived() {
        set(3, "" + new Date().getTime());
        save();
    }

    public long getEggConception() {
        long ec = Long.parseLong(get(3));
        // Values of 1 or below, including the 0 default and the -1 from takeEgg, mean no egg and
        // read as -1.
        if(ec<=1) {
            ec = -1;
        }
        return ec;
    }

    public boolean hasEggBeenConceived() {
        return getEggConception()>0;
    }

    public boolean eggIsLaid() {
        // Counts as laid once 5 whole days have passed since conception.
        return getEggConception()>2
                && (((new Date()).getTime()-getEggConception())/1000/60/60/24)>=5;
    }

    public void takeEgg() {
        set(3, "-1");
        save();
    }

    public boolean wouldMate() {
        // wouldMate and didMate split at one whole day since the last mating.
        return (((new Date()).getTime()-Long.parseLong(get(4)))/1000/60/60/24)>=1;
    }

    public boolean didMate() {
        return (((new Date()).getTime()-Long.parseLong(get(4)))/1000/60/60/24)<1;
    }

    public void mated() {
        set(4, "" + (new Date()).getTime());
        save();
        // Conception chance is 1 in round(12 + 1.5 × illness): 1/12 when healthy, 1/18 at level 4;
        // an existing conception is never replaced.
        long c = Math.round(12+getIllnessLevel()*1.5);
        if(Math.random() < 1.0/c && !hasEggBeenConceived()) {
            Log.d(TAG, "Pet has mated AND will be pregnant");
            eggHasBeenConceived();
        }
    }

    public void save() {
        if(mContext==null)
            throw new NullPointerException("Cannot save PetVitals without a SettingsMaanger!");
        SettingsManager sm = new SettingsManager(mContext);
        sm.setString(R.string.sm_pet_vitals, toString());
    }

    public void ranAway(boolean ranAway) {
        // Only sets the field; save is not called here.
        if(ranAway) {
            set(5, "1");
        } else
            set(5, "0");
    }

    public boolean hadRunAway() {
        return get(5).equals("1");
    }
}
