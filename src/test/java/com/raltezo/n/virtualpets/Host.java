package com.raltezo.n.virtualpets;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.Egg;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: runs the main looper and the services that the app starts. */
public final class Host {
    private Host() {
    }

    public static SettingsManager settings() {
        return new SettingsManager(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper for about ms of its time, giving other threads real time too. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    public static void runUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            run(50);
        }
    }

    /** Starts, as Android would, each service that the app asked to start; returns how many. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() {
        int n = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            n++;
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls))
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
                else
                    Robolectric.buildService(cls, intent).create().startCommand(0, n);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return n;
    }

    /** An egg of the species picked as the pet, through the app's own Egg. */
    public static Egg giveEgg(PetSpecies species) {
        SettingsManager sm = settings();
        sm.setBoolean(R.string.sm_config, true);
        Egg egg = new Egg(species, sm);
        egg.initialize();
        egg.write(true);
        return egg;
    }

    /** A hatched, named and awake pet of the species. */
    public static Pet givePet(PetSpecies species, String name) {
        giveEgg(species);
        SettingsManager sm = settings();
        Pet pet = new Pet(sm);
        pet.born();
        pet.namePet(name);
        sm.setBoolean(R.string.sm_lamp, true);
        return new Pet(sm);
    }
}
