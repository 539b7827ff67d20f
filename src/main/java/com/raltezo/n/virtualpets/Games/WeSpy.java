/*
 * Runs one timed round of a find-the-item game as an activity. onResume connects a
 * GoogleApiClient, and onConnected starts the round: it wires the WeSpyView touch listener, hides
 * the first item and starts a 33 ms redraw loop. Each touch either counts a find, plays a chime
 * and hides a new item, or uses up a strike; the third miss calls gameOver. gameOver records the
 * game on the pet, pushes settings over the client, submits a score when anything was found, and
 * offers replay, quit or the leaderboard. isPlaying gates both the touch handler and the redraw
 * loop, and onStop clears it.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.Wearable;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Services.GPGService;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.selratix.entity.ISoundPoolLoaded;
import com.selratix.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * We Spy: find the named fruit hidden in the scene. A touch on it scores and hides a new one, a
 * miss costs a strike, and three strikes end the game. The score is the mean time per fruit
 * found in milliseconds, so lower is better.
 */
public class WeSpy extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "virtualpets:wespy";

    WeSpyView wsv;
    MediaPlayer bgm;
    SettingsManager sm;
    GoogleApiClient mGoogleApiClient;
    boolean isPlaying;
    /**
     * Items found this round; also the divisor of the score.
     */
    int found = 0;
    /**
     * Counts down from 3, and the round ends at 0.
     */
    int strikes = 3;
    /**
     * Wall-clock start of the round in milliseconds, set in onConnected.
     */
    long started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_spy);
        wsv = (WeSpyView) findViewById(R.id.game);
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
        getSupportActionBar().hide();
        sm = new SettingsManager(this);
        SoundPoolManager.CreateInstance();
        List<Integer> sounds = new ArrayList<Integer>();
        sounds.add(R.raw.chime);
        sounds.add(R.raw.fall_death2);
        SoundPoolManager.getInstance().setSounds(sounds);
        // The sounds are listed in this order before the pool loads, and nothing waits for loading
        // to finish.
        SoundPoolManager.getInstance().InitializeSoundPool(this, new ISoundPoolLoaded() {
            @Override
            public void onSuccess() {
            }
        });
        // playSound still checks the user's sound setting on every play.
        SoundPoolManager.getInstance().setPlaySound(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The game starts in onConnected, as in the other games.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A repeated onConnected while a round is running starts neither a second round nor a
        // second redraw loop.
        if (isPlaying)
            return;
        isPlaying = true;
        started = new Date().getTime();
        playMusic();
        wsv.setTouchListener(new WeSpyView.HiddenItemListener() {
            @Override
            public void onHiddenItemFound(boolean didFind) {
                // Touches after gameOver or onStop are ignored.
                if (!isPlaying)
                    return;
                if (didFind) {
                    found++;
                    playSound(R.raw.chime);
                    newItem();
                } else {
                    strikes--;
                    playSound(R.raw.fall_death2);
                    updateUI();
                    // Strikes go 3, 2, 1, 0, so gameOver runs on the third miss.
                    if (strikes == 0)
                        gameOver();
                }
            }
        });
        newItem();
        wsv.setPlaying(true);
        // The view moves its bugs and rain once per draw, about 30 times a second.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                wsv.invalidate();
                // Once isPlaying is false, no further message is sent and the loop ends.
                if (isPlaying)
                    sendEmptyMessageDelayed(0, 33);
            }
        }.sendEmptyMessage(0);
    }

    private void newItem() {
        // The item is generated first so that updateUI shows its name in the prompt.
        wsv.generateNewHiddenItem();
        updateUI();
    }

    /** The mean time per fruit found, in milliseconds. */
    private long getScore() {
        // Elapsed time divided by finds, truncated: 45,000 ms for 9 found gives 5000. It is called
        // only when found is above 0.
        return (new Date().getTime() - started) / found;
    }

    private void gameOver() {
        isPlaying = false;
        stopMusic();
        Pet myPet = new Pet(sm);
        myPet.playGame();
        // The client is handed over first, because pushData does nothing without a connected
        // client.
        sm.setSyncableSettingsManager(mGoogleApiClient);
        sm.pushData();
        String result = myPet.getName() + " found no fruit.";
        // Without a fruit found there is no time per fruit to rank.
        if (found > 0) {
            long score = getScore();
            Intent intent = new Intent(this, GPGService.class);
            // The score reaches GPGService as a string extra.
            intent.putExtra(GPGService.EXTRA_SCORE, "" + score);
            intent.putExtra(GPGService.EXTRA_ACTION, GPGService.EXTRA_LEADERBOARD_ID);
            intent.putExtra(GPGService.EXTRA_LEADERBOARD_ID, getString(R.string.gpg_leaderboard_wespy));
            startService(intent);
            result = myPet.getName() + " found " + found + " fruit, " + score + " ms each.";
        }
        // autoDismiss is off, so the Leaderboard button leaves the dialog open; the other two
        // buttons dismiss it themselves.
        new MaterialDialog.Builder(this)
                .title("Game Over")
                .content(result)
                .positiveText("Play Again")
                .negativeText("Quit")
                .neutralText("Leaderboard")
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // The new activity starts with its own counters at zero and three strikes,
                        // and this one finishes.
                        startActivity(new Intent(getApplicationContext(), WeSpy.class));
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        GPG.launchLeaderboardsIntent(WeSpy.this, mGoogleApiClient,
                                getString(R.string.gpg_leaderboard_wespy));
                    }
                })
                .show();
    }

    public void updateUI() {
        ((TextView) findViewById(R.id.points)).setText(found + " FOUND");
        ((TextView) findViewById(R.id.prompt)).setText("I spy a " + wsv.getHiddenItem());
        // Two strikes left give "STRIKES | | ".
        String s = "STRIKES ";
        for (int i = 0; i < strikes; i++)
            s += "| ";
        ((TextView) findViewById(R.id.strikes)).setText(s);
    }

    private void playSound(int rawId) {
        if (sm.getBoolean(R.string.sm_enable_sound))
            SoundPoolManager.getInstance().playSound(rawId);
    }

    public void playMusic() {
        if (sm.getBoolean(R.string.sm_enable_music)) {
            // bgm stays null when music is off, and stopMusic allows for that.
            bgm = MediaPlayer.create(this, R.raw.david_levy_summer_in_toonland);
            bgm.setVolume(.2f, .2f);
            bgm.start();
        }
    }

    public void stopMusic() {
        if (bgm != null) {
            if (bgm.isPlaying())
                bgm.stop();
            bgm.release();
        }
        // Setting it to null makes a second stopMusic call do nothing and lets playMusic build a
        // new player.
        bgm = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // This stops the touch handler and the redraw loop as well as the music.
        isPlaying = false;
        stopMusic();
        // The next onResume connects again, so onConnected starts a new round.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // This only logs, and the round starts only from onConnected.
        Log.d(TAG, "Error loading: " + connectionResult.getErrorCode());
    }
}
