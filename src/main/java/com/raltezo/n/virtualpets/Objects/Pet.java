/*
 * Models one virtual pet whose state lives in SettingsManager entries. Those entries hold
 * comma-separated epoch-millisecond timestamps for feedings, cleanings, games, interactions and
 * sleep switches, plus a vitals string read through PetVitals. Actions such as feed, clean and
 * playGame append the current time to these lists. The stat methods re-read the lists on every
 * call to score happiness and health in parts of about 0-33 that are summed and capped at 100.
 * getStatus and getAppropriateImage turn those scores into a text line and a drawable name, and
 * sleepOrWake shifts stored timestamps forward by the time spent asleep.
 */
package com.raltezo.n.virtualpets.Objects;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Enums.Sex;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import java.util.Date;
import java.util.Iterator;

public class Pet {
    /**
     * Passed to CommaArray.getRange in getHealth_fed to narrow which feeding timestamps are
     * scored.
     */
    public static final int FEED_RANGE = -10;
    private static String TAG = "virtualpets:Pet";
    /**
     * Loaded once in the constructor; sleepOrWake appends each new switch to this in-memory list
     * and saves it, so repeated calls on one instance keep extending the same list.
     */
    private SleepCycle bedtime;
    private Context mContext;
    private SettingsManager sm;
    private long born;
    private long lastFed;
    private long lastCleaned;
    private long lastIllnessMedicine;
    private String name;
    private Sex sex;
    private PetSpecies species;
    private int age;
    private int steps;
    private long illness;
    private int illnessLevel;
    private static int ARRAY_SIZE = 21;

    public Pet(SettingsManager s) {
        name = s.getString(R.string.sm_pet_name);
        born = s.getLong(R.string.sm_pet_born);
        sex = findSex(s.getInt(R.string.sm_pet_sex));
        species = PetSpecies.find(s.getContext(), s.getString(R.string.sm_pet_species));
        // A saved step count below 1 is read as 1, e.g. a stored 0 becomes 1.
        steps = Math.max( s.getInt(R.string.sm_pet_egg_steps_curr), 1 );
        illness = s.getInt( R.string.sm_pet_illness);
        sm = s;
        mContext = sm.getContext();
        bedtime = new SleepCycle(sm.getString(R.string.sm_pet_sleep_cycles));
    }

    /*
    stats
     */
    public long getHappiness() {
        // Sums the interaction part (1-33), sleep part, game part (0-33) and a third of the age in
        // days, e.g. 33 + 29 + 14 + 30/3 = 86; anything past 100 is cut to 100.
        return (long) Math.min( getHappiness_interactions() + getHappiness_sleep() +
                getHappiness_games() + getAgeInDays()/3, 100);
    }

    public double getHappiness_interactions() {
        //0-33
        long now = new Date().getTime();
        // Reference point one day before now in epoch milliseconds, compared against the average
        // interaction timestamp.
        long ideal_average = now - 3600000 * 24;
        long actual_interactions = (new CommaArray(sm.getString(R.string.sm_pet_interactions)))
                .average();
        // Both values are epoch milliseconds of similar size, so the long quotient stays near 33
        // for any recent average, e.g. an average exactly one day old gives 33; the result is held
        // within 1 to 33.
        return Math.max( SuperNumber.setWithinRange(1,
                33*actual_interactions/(ideal_average), 33), 1);
    }

    public double getHappiness_sleep() {
        SleepCycle sleepCycle = new SleepCycle(sm.getString(R.string.sm_pet_sleep_cycles));
        double d;
        // With two or fewer recorded switches there is no usable sleep history and a neutral 16 is
        // returned.
        if(sleepCycle.size()>2) {
            // Duration score is 22 minus twice the distance of the scaled average from 9, clamped
            // to 0-22; a scaled value of 7 gives 22 - 4 = 18.
            double pDuration = SuperNumber.setWithinRange(0, 22-Math.abs(
                    (sleepCycle.getSleepTimes().average()/3600000-9)*2), 22);
            double pInsomnia = 11;
            // Whole hours since the last switch; past 18 hours the 11-point bonus becomes a
            // penalty of up to 11, e.g. 21 hours gives -3, so the total can drop below zero.
            if(sleepCycle.timeSinceLastSleep()/3600000 > 18)
                pInsomnia = -SuperNumber.setWithinRange(0, sleepCycle.timeSinceLastSleep()/3600000-18, 11);
            d = pDuration+pInsomnia;
        } else {
            d = 16;
        }
        return d;
    }

    public long getHappiness_games() {
        //0-33
        CommaArray games = new CommaArray(sm.getString(R.string.sm_pet_games));
        // Average gap between games in whole hours, rounded down by integer division.
        long avg = games.averageDelta()/1000/60/60;
        if(games.size()==0)
            return 1;
        // Cubic curve that falls as games grow further apart: a 0-hour gap gives 34.849, clamped
        // to 33, and a 24-hour gap gives about 14.69, cast to 14.
        return (long) SuperNumber.setWithinRange(0,
                (-6*Math.pow(10, -5)*Math.pow(avg, 3)+0.0134*Math.pow(avg, 2)-1.1272*avg+34.849), 33);
    }

    public long getHealth() {
        // Sickness cuts the steps, feeding and cleaning sum by a third before rounding.
        double illnessMultiplier = (isSick()?.67:1);
        long standardAge = Math.round((getHealth_steps()+getHealth_fed()+getHealth_clean())*illnessMultiplier);
        // Age bonus peaks at +10 on day 20, is 0 on days 0 and 40, and bottoms out at -5, e.g. day
        // 60 gives -30, raised to -5.
        double longevity = Math.max(-Math.pow(.5*getAgeInDays()-10,2)/10+10, -5);
        return (long) Math.min(standardAge + longevity,100);
    }

    public long getHealth_steps() {
        // Without the fitness app installed, steps are not scored and a neutral 16 is returned.
        if(isFitInstalled()) {
            int stepsPerHour = 375;
            double stepRatio = 33;
            SleepCycle sleepCycle = new SleepCycle(sm.getString(R.string.sm_pet_sleep_cycles));
            // Expected steps since the last sleep switch at 375 per whole hour, e.g. 4 hours gives
            // 1500.
            int steps_since = (int) Math.round(
                    sleepCycle.timeSinceLastSleep()/1000/60/60*stepsPerHour);
            int height = 6000;
            // Score is (6000 - expected + actual) / 6000 * 33 within 1-33: with 1500 expected and
            // 0 steps that is 24.75, cast to 24, while 3000 steps gives 41.25, clamped to 33.
            return (int) SuperNumber.setWithinRange(1,
                    (height-steps_since+getSteps())/(float)height*stepRatio, 33);
        }
        return 16;
    }

    public long getHealth_fed() {
        long now = new Date().getTime();
        double _1h = 3600000;
        CommaArray fed = new CommaArray(sm.getString(R.string.sm_pet_fed));
        fed = new CommaArray(fed.getRange(FEED_RANGE).toString());
        // A pet never fed scores 2.
        if(fed.size()==0) return 2;
        int pts = 33/fed.size();
        double hungerMultiplier = 1;
        double last = Long.parseLong(fed.last());
        // Starts from 6 minus the average gap between meals in whole hours, the gap first raised
        // to at least 1 ms; gaps over 6 hours make h negative, which Math.abs folds back later.
        long h = 6-(Math.max(fed.averageDelta(),1)/1000/60/60);
        // Hours since the last meal pick a multiplier and lower h: over 24 gives 0.1, over 12
        // gives 0.5 and h - 1, over 6 gives h - 2.
        if(now/_1h-last/_1h>24) {
            hungerMultiplier = .1;
        } else if(now/_1h-last/_1h>12) {
            hungerMultiplier = .5;
            h--;
        } else if(now/_1h-last/_1h>6) {
            hungerMultiplier = 1;
            h-=2;
        }
        // Avoids division by zero, e.g. a 4-hour average gap with a meal 8 hours ago gives h = 2 -
        // 2 = 0, turned into 1 for a full 33.
        if(h==0)
            h=1;
        // 33/|h| is integer division before the multiplier: a 2-hour average gap and a meal 13
        // hours ago give h = 3, 33/3 = 11, times 0.5 = 5.5, cast to 5.
        return (long) SuperNumber.setWithinRange(0, 33/Math.abs(h)*hungerMultiplier, 33);
    }

    public long getHealth_clean() {
        long now = new Date().getTime();
        double _1h = 3600000;
        CommaArray dirty = new CommaArray(sm.getString(R.string.sm_pet_fed));
        CommaArray clean = new CommaArray(sm.getString(R.string.sm_pet_cleaned));
        // With no feeding or no cleaning on record the score is the full 33.
        if(dirty.size()<1 || clean.size()<1)
            return 33;
        double dirtyTime = Long.parseLong(dirty.get(dirty.size()-1))+_1h*3;
        double bathTime = Long.parseLong(clean.get(clean.size()-1));
        // Loses one point per rounded hour since the latest cleaning, not below 0, e.g. 10.4 hours
        // ago gives 23; a cleaning time in the future keeps 33.
        if(bathTime<now)
            return Math.max(33-Math.round((now-bathTime)/_1h), 0);
        return 33;
    }

    /**
     * True when the latest feeding is more than 3 whole hours old and no later cleaning exists; a
     * cleaning at exactly the feeding time falls through to the age test alone.
     */
    public boolean needsCleaning() {
        CommaArray dirty = new CommaArray( sm.getString(R.string.sm_pet_fed) );
        if(dirty.size()<=0)
            return false;
        CommaArray clean = new CommaArray( sm.getString(R.string.sm_pet_cleaned) );
        long l = Long.parseLong(dirty.get(dirty.size()-1));
        long now = (new Date()).getTime();
        if(clean.size()>0) {
            long n = Long.parseLong(clean.get(clean.size()-1));
            if((now-l)/3600000 > 3 && n<l)
                return true;
            if(n>l)
                return false;
        }
        return (now-l)/3600000 > 3;
    }

    public boolean needsFood() {
        CommaArray fed = new CommaArray(sm.getString(R.string.sm_pet_fed));
        // Never fed returns false; otherwise it needs more than 24 whole hours since the last
        // meal.
        if(fed.size()>0 && lastFed() > 24) {
            return true;
        }
        return false;
    }

    public boolean refuseFood() {
        CommaArray fed = new CommaArray(sm.getString(R.string.sm_pet_fed));
        // Refuses when the last meal was under 3 whole hours ago, i.e. 0 to 2 after integer
        // division.
        if(fed.size()>0 && lastFed() < 3) {
            return true;
        }
        return false;
    }

    public long lastFed() {
        CommaArray fed = new CommaArray(sm.getString(R.string.sm_pet_fed));
        if(fed.size()<=0)
            return 0;
        long l = Long.parseLong(fed.last());
        long now = (new Date()).getTime();
        // Whole hours since the latest feeding, rounded down; 0 both when never fed and when fed
        // this hour.
        return (now-l)/3600000;
    }

    public boolean needsLove() {
        CommaArray interactions = new CommaArray(sm.getString(
                R.string.sm_pet_interactions));
        if(interactions.size()>0) {
            long l = Long.parseLong(interactions.get(interactions.size()-1));
            long now = (new Date()).getTime();
            // More than 24 whole hours since the latest interaction of any kind; an empty list
            // returns false.
            if((now-l)/3600000 > 24) {
                return true;
            }
        }
        return false;
    }

    public int getAgeInDays() {
        long now = new Date().getTime();
        // Whole days since birth; the long division floors before Math.round, so 1.9 days gives 1.
        return Math.round((now-born)/86400000);
    }

    public String getAge() {
        long now = new Date().getTime();
        int age = Math.round((now-born)/86400000);
        // Under a week counts days, singular only for 1; otherwise whole weeks, e.g. 15 days gives
        // "2 weeks".
        if(age<7)
            return age + " day"+(age==1?"":"s");
        return (int) Math.floor(age/7) + " week" + (age/7==1?"":"s");
    }

    public String getName() {
        return name;
    }

    /**
     * Any stored code matching neither FEMALE nor MALE becomes OTHER.
     */
    private Sex findSex(int sex_id) {
        if(sex_id == Sex.FEMALE.getSex()) return Sex.FEMALE;
        if(sex_id == Sex.MALE.getSex()) return Sex.MALE;
        return Sex.OTHER;
    }

    public String getSex() {
        if(sex == Sex.FEMALE) return "F";
        if(sex == Sex.MALE) return "M";
        return "-";
    }

    public boolean isSick() {
        PetVitals vitals = new PetVitals(sm.getString(R.string.sm_pet_vitals), mContext);
        return vitals.getIllnessLevel()>0;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
        // Persists the count so the next Pet built from settings reads it.
        sm.setInt(R.string.sm_pet_egg_steps_curr, steps);
    }

    /**
     * Pet actions
     */
    public void feed() {
        // Each feeding goes into both the fed list and the interactions list, so it also feeds the
        // interaction score.
        CommaArray fed = new CommaArray(sm.getString(R.string.sm_pet_fed));
        lastFed = new Date().getTime();
        fed.add(lastFed+"");
        Log.d(TAG, "Fed pet at "+lastFed);
        sm.setString(R.string.sm_pet_fed, fed.toString());
        CommaArray interactions = new CommaArray(sm.getString(R.string.sm_pet_interactions));
        interactions.add(lastFed+"");
        sm.setString(R.string.sm_pet_interactions, interactions.toString());
    }

    public void clean() {
        CommaArray clean = new CommaArray(sm.getString(R.string.sm_pet_cleaned));
        lastCleaned = new Date().getTime();
        clean.add(lastCleaned+"");
        sm.setString(R.string.sm_pet_cleaned, clean.toString());
        CommaArray interactions = new CommaArray(sm.getString(R.string.sm_pet_interactions));
        interactions.add(lastCleaned+"");
        sm.setString(R.string.sm_pet_interactions, interactions.toString());
    }

    public void playGame() {
        long now = new Date().getTime();
        CommaArray interactions = new CommaArray(sm.getString(R.string.sm_pet_interactions));
        // A game adds three interaction entries, weighing it more than a feeding or cleaning in
        // the interaction average.
        interactions.add(now+"");
        interactions.add(now+"");
        interactions.add(now+"");
        sm.setString(R.string.sm_pet_interactions, interactions.toString());
        CommaArray games = new CommaArray(sm.getString(R.string.sm_pet_games));
        games.add(now+"");
        sm.setString(R.string.sm_pet_games, games.toString());
    }

    public boolean needsMedicine() {
        PetVitals p = new PetVitals(sm.getString(R.string.sm_pet_vitals), mContext);
        return p.shouldGetSicker();
    }

    public int getIllnessLevel() {
        PetVitals p = new PetVitals(sm.getString(R.string.sm_pet_vitals), mContext);
        return p.getIllnessLevel();
    }

    public void namePet(String build_name) {
        sm.setString(R.string.sm_pet_name, build_name);
        name = build_name;
    }

    /**
     * Resets every history list and the vitals, stamps the birth time, draws a random sex and
     * marks the pet as no longer an egg.
     */
    public void born() {
        Log.d(TAG, "Born " + name);
        sm.setLong(R.string.sm_pet_born, new Date().getTime());
        born = new Date().getTime();
        sex = Sex.random();
        sm.setInt(R.string.sm_pet_sex, sex.getSex());
        sm.setBoolean(R.string.sm_pet_isegg, false);
        sm.setString(R.string.sm_pet_fed, "");
        sm.setString(R.string.sm_pet_interactions, "");
        sm.setString(R.string.sm_pet_cleaned, "");
        sm.setString(R.string.sm_pet_games, "");
        sm.setString(R.string.sm_pet_longterm_fitness, "");
        sm.setString(R.string.sm_pet_longterm_happiness, "");
        sm.setString(R.string.sm_pet_sleep_cycles, "");
        sm.setString(R.string.sm_pet_vitals, "-1,-1,-1,-1,-1");
    }

    public PetSpecies getSpecies() { return species; }

    /*
    Lamp functions
     */
    public void sleepOrWake() {
        // Runs the shift only when waking: isAsleep is true while the lamp setting is off.
        if(isAsleep()) {
            SleepCycle sleepCycle = new SleepCycle(sm.getString(R.string.sm_pet_sleep_cycles));
            // Time since the last switch, i.e. the sleep length; 0 with two or fewer switches, so
            // nothing moves.
            long timeAsleep = sleepCycle.timeSinceLastSleep();
            //Now fix everything for having slept!
            CommaArray f = new CommaArray(sm.getString(R.string.sm_pet_fed));
            // Every timestamp in each history list moves forward by the sleep length, so ages
            // measured against now leave out time spent asleep.
            Iterator<String> fi = f.getIterator();
            CommaArray f_new = new CommaArray("");
            Long l;
            while(fi.hasNext()) {
                l = Long.parseLong(fi.next());
                l+=timeAsleep; //Add time spent asleep while processing it
                f_new.add(""+l);
            }
            sm.setString(R.string.sm_pet_fed, f_new.toString());
            f = new CommaArray(sm.getString(R.string.sm_pet_cleaned));
            fi = f.getIterator();
            f_new = new CommaArray("");
            while(fi.hasNext()) {
                l = Long.parseLong(fi.next());
                l+=timeAsleep; //Add time spent asleep while processing it
                f_new.add(""+l);
            }
            sm.setString(R.string.sm_pet_cleaned, f_new.toString());
            f = new CommaArray(sm.getString(R.string.sm_pet_games));
            fi = f.getIterator();
            f_new = new CommaArray("");
            while(fi.hasNext()) {
                l = Long.parseLong(fi.next());
                l+=timeAsleep; //Add time spent asleep while processing it
                f_new.add(""+l);
            }
            sm.setString(R.string.sm_pet_games, f_new.toString());
            f = new CommaArray(sm.getString(R.string.sm_pet_interactions));
            fi = f.getIterator();
            f_new = new CommaArray("");
            while(fi.hasNext()) {
                l = Long.parseLong(fi.next());
                l+=timeAsleep; //Add time spent asleep while processing it
                f_new.add(""+l);
            }
            sm.setString(R.string.sm_pet_interactions, f_new.toString());
            //LONGTERM ETC
            f = new CommaArray(sm.getString(R.string.sm_pet_longterm_fitness));
            fi = f.getIterator();
            f_new = new CommaArray("");
            while(fi.hasNext()) {
                l = Long.parseLong(fi.next());
                l+=timeAsleep; //Add time spent asleep while processing it
                f_new.add(""+l);
            }
            sm.setString(R.string.sm_pet_longterm_fitness, f_new.toString());
            f = new CommaArray(sm.getString(R.string.sm_pet_longterm_happiness));
            fi = f.getIterator();
            f_new = new CommaArray("");
            while(fi.hasNext()) {
                l = Long.parseLong(fi.next());
                l+=timeAsleep; //Add time spent asleep while processing it
                f_new.add(""+l);
            }
            sm.setString(R.string.sm_pet_longterm_happiness, f_new.toString());
            //VITALS
            CommaArray v2 = new CommaArray(sm.getString(R.string.sm_pet_vitals));
            // Only entries 0, 3 and 4 are shifted, entry 3 only when an egg has been conceived
            // (1 or less means none). The illness level, last medicine time and ran-away flag
            // stay as stored.
            v2.set(0, (Long.parseLong(v2.get(0))+timeAsleep)+"");
            if (Long.parseLong(v2.get(3)) > 1)
                v2.set(3, (Long.parseLong(v2.get(3))+timeAsleep)+"");
            v2.set(4, (Long.parseLong(v2.get(4))+timeAsleep)+"");
            sm.setString(R.string.sm_pet_vitals, v2.toString());
        }
        // Records this switch after the shift, so when waking the new entry is the waking time.
        bedtime.switchCycle(sm.getContext());
    }

    public boolean isAsleep() {
        return !sm.getBoolean(R.string.sm_lamp);
    }

    public boolean isFitInstalled() {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed;
        try {
            // The lookup throws NameNotFoundException when the package is absent, which maps to
            // false.
            pm.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Tests conditions in priority order and returns the first match (unloved, hungry, dirty,
     * lethargic, tired, ill); an empty string means none applied.
     */
    public String getStatus() {
        long timeNow = new Date().getTime();
        long sixHours = 3600000*6;
        CommaArray fed = new CommaArray(new SettingsManager(mContext).getString(R.string.sm_pet_fed));
        if(getHappiness_interactions() < 8) {
            return "Seems unloved";
        }
        // A pet that was never fed has no last meal, and is hungry.
        else if(getHealth_fed() < 8 &&
                (fed.size() == 0 || (timeNow - Long.parseLong(fed.last())) > sixHours)) {
            return "Seems hungry";
        }
        else if(getHealth_clean() < 8 &&
                (timeNow - Long.parseLong(new CommaArray(new SettingsManager(mContext)
                        .getString(R.string.sm_pet_cleaned)).last())) > sixHours) {
            return "Seems dirty";
        }
        else if(getSteps() < 100 && isFitInstalled())
            return "Seems lethargic";
        else if(getHappiness_sleep() < 8) {
            return "Seems tired";
        }
        else if(getIllnessLevel()>0) {
            return "Seems ill";
        }
        return "";
    }

    public PetVitals getVitals() {
        return new PetVitals(sm.getString(R.string.sm_pet_vitals), mContext);
    }

    public boolean isAlive() {
        return getVitals().isAlive();
    }

    /*
     * Image
     */
    public String getAppropriateImage() {
        String img;
        // Any sad condition wins first; only a pet passing all of them is judged by egg, then by
        // overall happiness.
        if(isAsleep()) {
            img = getSpecies().getDrawableSad();
        } else if(getVitals().getIllnessLevel()>0) {
            img = getSpecies().getDrawableSad();
        } else if(getHappiness_interactions() < 8) {
            img = getSpecies().getDrawableSad();
        } else if(getHappiness_sleep() < 8 || (getSteps()<100 && isFitInstalled())) {
            img = getSpecies().getDrawableSad();
        } else {
            if(getVitals().eggIsLaid()) {
                Log.d(TAG, "Egg is laid ");
                Log.d(TAG, "" + getVitals().getEggConception());
                img = getSpecies().getDrawableHappy();
            } else if(getHappiness() >= 80) {
                Log.d(TAG, getHappiness()+" is the happiness");
                img = getSpecies().getDrawableHappy();
            } else if(getHappiness() <= 30) {
                img = getSpecies().getDrawableSad();
            } else {
                img = getSpecies().getDrawableIdle();
            }
        }
        return img;
    }

    public void erase() {
        Log.d(TAG, "Born " + name);
        // Unlike born, this marks the pet as not existing and sets the birth time to -1.
        sm.setLong(R.string.sm_pet_born, -1);
        sm.setBoolean(R.string.sm_pet_isegg, false);
        sm.setBoolean(R.string.sm_pet_exists, false);
        sm.setString(R.string.sm_pet_fed, "");
        sm.setString(R.string.sm_pet_interactions, "");
        sm.setString(R.string.sm_pet_cleaned, "");
        sm.setString(R.string.sm_pet_games, "");
        sm.setString(R.string.sm_pet_longterm_fitness, "");
        sm.setString(R.string.sm_pet_longterm_happiness, "");
        sm.setString(R.string.sm_pet_sleep_cycles, "");
        sm.setString(R.string.sm_pet_vitals, "-1,-1,-1,-1,-1");
    }
}
