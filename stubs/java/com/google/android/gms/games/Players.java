/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.games;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.StandInState;

import java.util.UUID;

/** The signed-in player, whose id is made on first use and then kept. */
public class Players {
    public Player getCurrentPlayer(GoogleApiClient client) {
        Games.checkSignedIn(client);
        SharedPreferences state = StandInState.of(client);
        if (!state.contains("player_id"))
            state.edit().putString("player_id", UUID.randomUUID().toString()).apply();
        return new Player(state.getString("player_id", null));
    }
}
