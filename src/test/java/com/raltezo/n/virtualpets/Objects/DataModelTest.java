/*
 * Exercises the pet data layer directly on a SettingsManager backed by the application's default
 * preferences. Eggs and pets write through to settings and are re-read by fresh instances, so each
 * assert on a new Egg or Pet checks what was stored, not an object's own fields. Other tests pin
 * the rules of CommaArray, SuperNumber's clamp, Magic8Ball's fairness and the snapshot round trip,
 * including the "NULL" that a missing string reads as.
 */
package com.raltezo.n.virtualpets.Objects;

import android.content.Context;
import android.preference.PreferenceManager;

import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsManager sm = new SettingsManager(context);

    /**
     * initialize then write(true) stores the chosen species as the current egg, the state the
     * other tests start from.
     */
    private Egg pickEgg(PetSpecies species) {
        Egg egg = new Egg(species, sm);
        egg.initialize();
        egg.write(true);
        return egg;
    }

    @Test
    public void eggCountsStepsAndHatchesBySteps() {
        Egg egg = pickEgg(PetSpecies.PUPPY);
        assertTrue(sm.getBoolean(R.string.sm_pet_isegg));
        assertEquals("Puppy", sm.getString(R.string.sm_pet_species));
        egg.setCurrentSteps(3000);
        // A new Egg read from settings proves that setCurrentSteps persisted.
        assertEquals(3000, new Egg(sm).getCurrentSteps());
        // 3000 steps are too few for a Puppy, while 7200 on the same day is enough.
        assertFalse(egg.canHatch());
        // Today's total replaces today's entry.
        egg.setCurrentSteps(7200);
        assertEquals("7200", sm.getString(R.string.sm_pet_egg_steps_list));
        assertTrue(new Egg(sm).canHatch());
    }

    @Test
    public void eggHatchesByHours() {
        Egg egg = pickEgg(PetSpecies.BIRD);
        // 37 * 3600 * 1000L puts the birth 37 hours back, which lets a Bird egg hatch with no
        // steps set at all.
        sm.setLong(R.string.sm_pet_born, System.currentTimeMillis() - 37 * 3600 * 1000L);
        assertTrue(egg.canHatch());
    }

    @Test
    public void bornPetIsFedCleanedAndPlayedWith() {
        pickEgg(PetSpecies.RABBIT);
        Pet pet = new Pet(sm);
        pet.born();
        pet.namePet("Hops");
        // Re-reading after born and namePet shows both were written to settings.
        Pet hatched = new Pet(sm);
        assertFalse(sm.getBoolean(R.string.sm_pet_isegg));
        assertEquals("Hops", hatched.getName());
        assertEquals(PetSpecies.RABBIT, hatched.getSpecies());
        long health = hatched.getHealth();
        double happiness = hatched.getHappiness_interactions();
        // Played with but never fed.
        hatched.playGame();
        assertEquals("Seems hungry", hatched.getStatus());

        hatched.feed();
        hatched.clean();
        assertEquals(1, new CommaArray(sm.getString(R.string.sm_pet_fed)).size());
        assertEquals(1, new CommaArray(sm.getString(R.string.sm_pet_cleaned)).size());
        assertEquals(1, new CommaArray(sm.getString(R.string.sm_pet_games)).size());
        assertEquals(5, new CommaArray(sm.getString(R.string.sm_pet_interactions)).size());
        // Fresh Pets are compared with the values read before the care calls, so the gains must
        // have been saved.
        assertTrue(new Pet(sm).getHealth() > health);
        assertTrue(new Pet(sm).getHappiness_interactions() > happiness);
    }

    @Test
    public void magic8BallPicksEachChoiceAlike() {
        int first = 0;
        // For 20000 picks of two choices the expected 10000 has a standard deviation of about 71,
        // so the 600 tolerance is over eight deviations and fails only on a clear bias.
        for (int i = 0; i < 20000; i++)
            if (Magic8Ball.pickRandom(new Object[]{true, false}).equals(true))
                first++;
        assertEquals(10000, first, 600);
    }

    @Test
    public void lampRecordsTheSleepCycle() {
        pickEgg(PetSpecies.PUPPY);
        new Pet(sm).born();
        sm.setBoolean(R.string.sm_lamp, false);
        // Lamp off and then on: each sleepOrWake records one entry, giving two.
        new Pet(sm).sleepOrWake();
        sm.setBoolean(R.string.sm_lamp, true);
        new Pet(sm).sleepOrWake();
        assertEquals(2, new CommaArray(sm.getString(R.string.sm_pet_sleep_cycles)).size());
    }

    @Test
    public void snapshotRestoresEverySettingWithItsType() throws Exception {
        sm.setBoolean(R.string.sm_lamp, true);
        sm.setInt(R.string.sm_pet_sex, 2);
        // 1234567890123 is beyond Integer.MAX_VALUE, so it only survives if the snapshot keeps it
        // as a long.
        sm.setLong(R.string.sm_pet_born, 1234567890123L);
        sm.setString(R.string.sm_pet_name, "Rex");
        byte[] snapshot = sm.writeSnapshot();
        // Wiping the preferences first means every value below must come from the snapshot; a
        // missing string reads as "NULL".
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        assertEquals("NULL", sm.getString(R.string.sm_pet_name));

        // A separate instance does the restore, so the snapshot carries all it needs.
        new SettingsManager(context).readSnapshot(snapshot);
        assertTrue(sm.getBoolean(R.string.sm_lamp));
        assertEquals(2, sm.getInt(R.string.sm_pet_sex));
        assertEquals(1234567890123L, sm.getLong(R.string.sm_pet_born));
        assertEquals("Rex", sm.getString(R.string.sm_pet_name));
    }

    @Test
    public void settingsKeysAreTheStringsTexts() {
        // Unset keys give false and zero.
        assertFalse(sm.getBoolean(R.string.sm_config));
        assertEquals(0, sm.getInt(R.string.sm_pet_sex));
        assertEquals(0, sm.getLong(R.string.sm_pet_born));
        // The String form and the id form reach one key, through any instance.
        new SettingsManager(context).setBoolean(context.getString(R.string.sm_config), true);
        assertTrue(sm.getBoolean(R.string.sm_config));
        // The stored key is the resource string's own text, "sm_config".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sm_config", false));
    }

    @Test
    public void commaArrayRules() {
        // Both an empty string and "NULL" give empty lists.
        assertEquals(0, new CommaArray("").size());
        assertEquals(0, new CommaArray("NULL").size());
        CommaArray vitals = new CommaArray("-1,-1,-1,-1,-1");
        // Per the expected string, set at index 5 (the size) and at -1 each append, and set(0)
        // replaces: "-1,-1,-1,-1,-1" becomes "3,-1,-1,-1,-1,0,7".
        vitals.set(5, "0");
        vitals.set(-1, "7");
        vitals.set(0, "3");
        assertEquals("3,-1,-1,-1,-1,0,7", vitals.toString());

        CommaArray nursery = new CommaArray("1,2,1");
        // remove drops only the first match: "1,2,1" leaves "2,1", which still contains "1".
        nursery.remove("1");
        assertEquals("2,1", nursery.toString());
        assertTrue(nursery.contains("1"));

        CommaArray times = new CommaArray("10,20,40,70");
        // A negative start counts back from the end and clamps to the whole list; a positive one
        // starts at that index.
        assertEquals("40,70", times.getRange(-2).toString());
        assertEquals("10,20,40,70", times.getRange(-10).toString());
        assertEquals("70", times.getRange(3).toString());
        // The deltas 10, 20 and 30 average 20; the values sum to 10+20+40+70 = 140 and average 35.
        assertEquals(20, times.averageDelta());
        assertEquals(35, times.average());
        assertEquals(140, times.sum());
        assertEquals("70", times.last());
        // A single value has no delta and an empty list averages to 0, rather than failing.
        assertEquals(0, new CommaArray("5").averageDelta());
        assertEquals(0, new CommaArray("").average());
        assertEquals("a,b", new CommaArray("").add("a").add("b").toString());
    }

    @Test
    public void superNumberClamps() {
        // The argument order is (min, value, max): 55 clamps to 40, -3 to 0, and 12.5 passes
        // through.
        assertEquals(40.0, SuperNumber.setWithinRange(0, 55, 40), 0);
        assertEquals(0.0, SuperNumber.setWithinRange(0, -3, 40), 0);
        assertEquals(12.5, SuperNumber.setWithinRange(0, 12.5, 40), 0);
    }
}
