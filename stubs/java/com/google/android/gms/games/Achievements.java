/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.StandInState;

/** Keeps each achievement's state: unlocked, and the steps of an incremental one. */
public class Achievements {
    public void unlock(GoogleApiClient client, String id) {
        Games.checkSignedIn(client);
        StandInState.of(client).edit().putBoolean("achievement_unlocked_" + id, true).apply();
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        Games.checkSignedIn(client);
        String key = "achievement_steps_" + id;
        StandInState.of(client).edit().putInt(key, StandInState.of(client).getInt(key, 0) + numSteps).apply();
    }
}
