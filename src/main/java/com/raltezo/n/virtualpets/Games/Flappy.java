/*
 * Runs one round of a tap-to-flap game drawn by FlappyView, then reports the score and offers a
 * replay. onCreate builds the Google API client and preloads two sound effects, and it sends each
 * tap on the view to bird.tap(). Each onResume connects the client, and the round starts only in
 * onConnected. From there a main-looper handler redraws the view every 132 ms and refreshes the
 * score while isPlaying is true. On the first collision the listener stops the music and records
 * the game on the pet. It pushes the settings, sends the score to GPGService and shows a game-over
 * dialog. onStop clears isPlaying and disconnects, so the next resume starts a new round.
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
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selratix.entity.ISoundPoolLoaded;
import com.selratix.utils.SoundPoolManager;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Services.GPGService;
import com.raltezo.n.virtualpets.Utils.ConnectionUtils;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Flappy extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "virtualpets:flappy";
    FlappyView bird;
    /**
     * Single-element arrays so the anonymous handler and listener can read the score; points[0]
     * holds the current round's score, written only by updateUI.
     */
    final int[] points = {0}, speed = {500}, level = {1};
    ConnectionUtils.NodeManager nm;
    /**
     * True from onConnected until a collision or onStop; it gates the redraw loop, the score
     * updates and the game-over work.
     */
    boolean isPlaying;
    SettingsManager sm;
    /**
     * Wall-clock start of the round in milliseconds, set in onConnected; updateUI derives the
     * score from it.
     */
    long milliseconds;
    GoogleApiClient mGoogleApiClient;
    MediaPlayer bgm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flappy);
        bird = (FlappyView) findViewById(R.id.game);
        bird.invalidate();
        // The client is only built here; connect() runs in each onResume, and bird.startGame() is
        // reached only through onConnected.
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
        /**Setup SoundPoolManager**/
        SoundPoolManager.CreateInstance();
        // Both effects are loaded by resource id, and playSound is later called with these same
        // ids.
        List<Integer> soundsToLoad = new ArrayList<>();
        soundsToLoad.add(R.raw.whack2);
        soundsToLoad.add(R.raw.fall_death2);
        SoundPoolManager.getInstance().setSounds(soundsToLoad);
        try {
            SoundPoolManager.getInstance().InitializeSoundPool(
                    this, new ISoundPoolLoaded() {
                        @Override
                        public void onSuccess() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        SoundPoolManager.getInstance().setPlaySound(true);

        bird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Tap");
                // Only the sound depends on the setting; the flap itself happens on every tap.
                if (sm.getBoolean(R.string.sm_enable_sound))
                    SoundPoolManager.getInstance().playSound(R.raw.whack2);
                bird.tap();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
        // Before onConnected has run, isPlaying is false, so this call leaves the score text
        // unchanged.
        updateUI();
    }

    @Override
    public void onConnected(Bundle bundle) {
        isPlaying = true;
        getSupportActionBar().hide();
        bird.startGame();
        Log.d(TAG, "Game started");
        playMusic();
        // The score counts from this moment, so the time spent waiting for the connection adds no
        // points.
        milliseconds = new Date().getTime();
        // Each tick invalidates the view, and FlappyView's onDraw advances the bird and the pipes
        // one frame. While isPlaying is true the next tick is queued, about 7.6 a second. After
        // the round ends one last redraw runs and no further tick is queued.
        Handler uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                bird.invalidate();
                if (isPlaying) {
                    sendEmptyMessageDelayed(0, 132);
                    updateUI();
                }
            }
        };
        uiHandler.sendEmptyMessageDelayed(0, 132);
        // FlappyView can call this several times in one frame and on later frames while the bird
        // still touches a pipe. The isPlaying check, with the reset at the end, lets the game-over
        // work run once per round.
        bird.setCl(new FlappyView.CollisionListener() {
            @Override
            public void onCollisionOccurred() {
                if (isPlaying) {
                    if (sm.getBoolean(R.string.sm_enable_sound))
                        SoundPoolManager.getInstance().playSound(R.raw.fall_death2);
                    stopMusic();
                    Pet myPet = new Pet(sm);
                    myPet.playGame();
                    sm.setSyncableSettingsManager(mGoogleApiClient);
                    sm.pushData();
                    // The score travels as a string; the action extra holds the leaderboard-id
                    // key, and the leaderboard id itself is stored under that same key.
                    Intent intent = new Intent(Flappy.this, GPGService.class);
                    intent.putExtra(GPGService.EXTRA_SCORE, "" + points[0]);
                    intent.putExtra(GPGService.EXTRA_ACTION, GPGService.EXTRA_LEADERBOARD_ID);
                    intent.putExtra(GPGService.EXTRA_LEADERBOARD_ID, getString(R.string.gpg_leaderboard_flapping_bird));
                    startService(intent);
                    // autoDismiss(false) keeps the dialog open after Leaderboard, so Play Again or
                    // Quit can still be chosen; those two buttons dismiss it themselves.
                    new MaterialDialog.Builder(Flappy.this)
                            .title("Game Over")
                            .content(String.format(getString(R.string.g_flappy_end), myPet.getName(), points[0]))
                            .positiveText("Play Again")
                            .negativeText("Quit")
                            .neutralText("Leaderboard")
                            .autoDismiss(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    dialog.dismiss();
                                    // Play Again starts a fresh Flappy activity in place of
                                    // this one.
                                    Intent i = new Intent(getApplicationContext(), Flappy.class);
                                    startActivity(i);
                                    finish();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);
                                    GPG.launchLeaderboardsIntent(Flappy.this, mGoogleApiClient, getString(R.string.gpg_leaderboard_flapping_bird));
                                }
                            })
                            .show();
                }
                isPlaying = false;
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; nothing retries or resolves the error, so onConnected never runs and no
        // round starts.
        Log.d(TAG, "Error loading: " + connectionResult.getErrorCode());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing isPlaying also ends the redraw loop on its next tick. Disconnecting lets the
        // next onResume connect again, and onConnected start a new round.
        isPlaying = false;
        stopMusic();
        mGoogleApiClient.disconnect();
    }
    /*
    * Update the score and the game speed on the screen
    * */

    public void updateUI() {
        if (isPlaying) {
            // Ten points per second of play: 4,250 ms since the start gives 42 points.
            points[0] = (int) ((new Date().getTime() - milliseconds) / 100);
            // points[0] / 75 is integer division done before Math.ceil, so the speed rises by one
            // every 75 points; 160 points gives 5 + 2 = 7 pixels per frame.
            bird.setSpeed(5 + Math.ceil(points[0] / 75));
            ((TextView) this.findViewById(R.id.points)).setText(points[0] + " PTS");
        }
    }

    public void playMusic() {
        // A new player is created for each round, but only when music is enabled; otherwise bgm
        // may stay null, which stopMusic checks for.
        if (sm.getBoolean(R.string.sm_enable_music)) {
            bgm = MediaPlayer.create(this, R.raw.david_levy_summer_in_toonland);
            bgm.setVolume(0.2f, 0.2f);
            bgm.start();
        }
    }

    public void stopMusic() {
        if (bgm != null) {
            try {
                // The player is stopped while it is playing or looping, and released in any case;
                // IllegalStateException from a player already released is caught below.
                if (bgm.isPlaying() || bgm.isLooping()) {
                    bgm.stop();
                }
                bgm.release();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Hmmm");
                e.printStackTrace();
            }
        }
    }
}
