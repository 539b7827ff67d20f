/*
 * Keeps the comma-separated timestamps of each lamp switch; switchCycle appends the current time
 * and saves the list. getSleepTimes pairs the 1st entry with the 2nd, the 3rd with the 4th and so
 * on into whole-hour durations, dropping an unpaired last entry, and timeSinceLastSleep measures
 * from the latest switch.
 */
package com.raltezo.n.virtualpets.Objects;

import android.content.Context;

import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import java.util.Date;
import java.util.Iterator;

public class SleepCycle extends CommaArray {
    private long hour = 60*60*1000;

    /**
     * Initialize with a list of all sleep states - starting or waking
     *
     * @param sleep comma-separated timestamps of sleep state changes
     */
    public SleepCycle(String sleep) {
        super(sleep);
    }

    public void switchCycle(Context mContext) {
        add(new Date().getTime()+"");
        SettingsManager sm = new SettingsManager(mContext);
        if(!sm.getBoolean(R.string.sm_lamp)) {
        }
        sm.setString(R.string.sm_pet_sleep_cycles, toString());
    }

    public CommaArray getSleepTimes() {
        Iterator<String> iterator = getIterator();
        CommaArray data = new CommaArray("");
        long ta;
        long tb;
        while(iterator.hasNext()) {
            ta = Long.parseLong(iterator.next());
            if(iterator.hasNext()) {
                tb = Long.parseLong(iterator.next());
                // Whole hours by integer division, e.g. a 7.5-hour gap gives 7.
                data.add((tb-ta)/hour+"");
            }
        }
        return data;
    }

    public long timeSinceLastSleep() {
        long l = 0;
        // Two or fewer switches give 0.
        if(size()>2) {
            long now = new Date().getTime();
            long sleep_at = Long.parseLong(last());
            l = now - sleep_at;
        }
        return l;
    }
}
