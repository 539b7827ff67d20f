/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.StandInState;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

/** Keeps each leaderboard's best (highest) score. */
public class Leaderboards {
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public interface SubmitScoreResult extends Result {
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String id, long score) {
        Games.checkSignedIn(client);
        String key = "leaderboard_" + id;
        if (!StandInState.of(client).contains(key) || StandInState.of(client).getLong(key, 0) < score)
            StandInState.of(client).edit().putLong(key, score).apply();
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String id) {
        Games.checkSignedIn(client);
        return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, id);
    }
}
