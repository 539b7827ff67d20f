/*
 * Takes a score and a leaderboard id from an intent, connects a Google API client, and in the
 * connection callback submits the score and unlocks every tier achievement the score reaches.
 * onHandleIntent stores score, action and leaderboard id in fields that onConnected reads later,
 * so these fields carry the request across the asynchronous connect. Reaching any gold tier also
 * sets a game-master flag through SettingsManager and shows a toast. The suspend and failure
 * callbacks are empty, so a failed connect submits nothing.
 */
package com.raltezo.n.virtualpets.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.Wearable;

/**
 * An {@link IntentService} that submits scores and unlocks achievements on Google Play Games.
 */
public class GPGService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Intent extra keys. EXTRA_LEADERBOARD_ID is also the value callers put under EXTRA_ACTION to
     * ask for a score submission.
     */
    public static String EXTRA_SCORE = "SCORE";
    public static String EXTRA_ACTION = "ACTION";
    public static String EXTRA_LEADERBOARD_ID = "LEADERBOARD";

    private static String TAG = "virtualpets:GPGService";

    /**
     * Written by onHandleIntent and read by onConnected. leaderboard_id keeps its previous value
     * when the action is not a leaderboard submission.
     */
    private String leaderboard_id;
    private int score;
    private GoogleApiClient mGoogleApiClient;
    private String action;

    public GPGService() {
        super("GPGService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                // The score arrives as a string extra. A missing or non-numeric value makes
                // parseInt throw, and the score falls back to 0. For example, "abc" unlocks no
                // tier on the higher-is-better boards but meets all three lower-is-better wespy
                // thresholds.
                score = Integer.parseInt(intent.getStringExtra(EXTRA_SCORE));
            } catch (Exception e) {
                score = 0;
            }
            action = intent.getStringExtra(EXTRA_ACTION);
            // Only the leaderboard action reads the leaderboard id extra.
            if (action.equals(EXTRA_LEADERBOARD_ID)) {
                leaderboard_id = intent.getStringExtra(EXTRA_LEADERBOARD_ID);
            }
            Log.d(TAG, "Input " + score + " " + action);
            // A new client is built for each intent. connect() returns at once, and the submission
            // continues in onConnected rather than inside onHandleIntent.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addApi(Games.API)
                    .addApi(Plus.API)
                    .addApiIfAvailable(Wearable.API)
                    .addApiIfAvailable(Fitness.HISTORY_API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Games.SCOPE_GAMES)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connected, updating stuff");
        // submitScoreImmediate sends the score to the server now. Its result callback is empty, so
        // success or failure is not acted on.
        if (action.equals(EXTRA_LEADERBOARD_ID)) {
            PendingResult<Leaderboards.SubmitScoreResult> p =
                    Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
                            leaderboard_id, score);
            p.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                @Override
                public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
                }
            });
        }
        // Within each leaderboard the tiers are separate ifs, not else-ifs, so a high score
        // unlocks every lower tier too. For example, a mole score of 350 unlocks bronze (>=100)
        // and silver (>=300) but not gold (>=500).
        boolean gotGold = false;
        if (leaderboard_id.equals(getString(R.string.gpg_leaderboard_mole))) {
            if (score >= 100) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_bronze_mole));
            }
            if (score >= 300) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_silver_mole));
            }
            if (score >= 500) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_gold_mole));
                gotGold = true;
            }
        } else if (leaderboard_id.equals(getString(R.string.gpg_leaderboard_carrot))) {
            if (score >= 100) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_bronze_carrot));
            }
            if (score >= 300) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_silver_carrot));
            }
            if (score >= 750) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_golden_carrot));
                gotGold = true;
            }
        } else if (leaderboard_id.equals(getString(R.string.gpg_leaderboard_flapping_bird))) {
            if (score >= 250) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_bronze_nest));
            }
            if (score >= 750) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_silver_nest));
            }
            if (score >= 1500) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_golden_nest));
                gotGold = true;
            }
        } else if (leaderboard_id.equals(getString(R.string.gpg_leaderboard_swimmer))) {
            if (score >= 250) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_bronze_sushi));
            }
            if (score >= 750) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_silver_sushi));

            }
            if (score >= 1500) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_golden_sushi));
                gotGold = true;
            }
        } else if (leaderboard_id.equals(getString(R.string.gpg_leaderboard_wespy))) {
            // Lower scores are better here
            if (score <= 4500) {
                // Here the checks run downward. A score of 2500 unlocks bronze (<=4500) and silver
                // (<=3000) but not gold (<=1000).
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_bronze_soursop));
            }
            if (score <= 3000) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_silver_soursop));

            }
            if (score <= 1000) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_golden_soursop));
                gotGold = true;
            }
        }
        // A gold tier on any of the five leaderboards marks the player as game master through
        // SettingsManager and shows a short toast on the application context.
        if (gotGold) {
            new SettingsManager(getApplicationContext()).setBoolean(R.string.sm_game_master, true);
            Toast.makeText(getApplicationContext(), "Congratulations! You're a game master!", Toast.LENGTH_SHORT).show();
        }
        // The score and achievements are sent, and this service has already stopped.
        mGoogleApiClient.disconnect();
    }

    /**
     * Suspension and failure are ignored, so on a failed connect no score or achievement is sent
     * and nothing retries.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
