/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.StandInState;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Play Games. The player is signed in on a new install; signOut signs them out, and every Games
 * call then throws as a client without a signed-in player does.
 */
public final class Games {
    public static final Api<?> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Snapshots Snapshots = new Snapshots();
    public static final Players Players = new Players();

    private Games() {
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        StandInState.of(client).edit().putBoolean("signed_out", true).apply();
        return new PendingResult<>(Status.SUCCESS);
    }

    /** Throws unless the client has Games, is connected and its player is signed in. */
    public static void checkSignedIn(GoogleApiClient client) {
        if (!client.hasApi(API) || !client.isConnected() || StandInState.of(client).getBoolean("signed_out", false))
            throw new IllegalStateException("Not signed in to Play Games");
    }
}
