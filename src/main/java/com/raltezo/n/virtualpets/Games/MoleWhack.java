/*
 * Runs a whack-a-mole round. Three mole views pop up one at a time on a main-thread Handler tick,
 * and tapping a shown mole scores points and shortens the ticks. onCreate builds the Google API
 * client and sound pool, and onResume connects the client and starts music. Only onConnected
 * starts the tick loop. Each tick first counts a strike if the last mole is still shown and
 * hittable, then shows a new random mole. The third strike ends the round, records play on the
 * pet, submits the score and opens a dialog. The one-element arrays and canHit are shared by the
 * tick handler, the animation listeners and the click listeners.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selratix.entity.ISoundPoolLoaded;
import com.selratix.utils.SoundPoolManager;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Services.GPGService;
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
import java.util.List;

public class MoleWhack extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    MediaPlayer bgm;
    String TAG = "virtualpets:Mole";
    /**
     * canHit is one flag for all three moles. It is set when a mole's slide-in starts and cleared
     * as soon as any hide begins, so it marks whether the current mole can still score or be
     * missed.
     */
    boolean isPlaying, canHit;
    /**
     * View ids of the three mole holes; each tick picks an index from 0 to 2 into this array.
     */
    int[] moles = {R.id.mole1, R.id.mole2, R.id.mole3};
    /**
     * Round state kept in one-element arrays, read and changed by the tick handler and the click
     * listeners. speed is the tick delay in ms and starts at 3000; strikes starts at 3, and the
     * round ends when it reaches 0.
     */
    final int[] points = {0};
    final int[] speed = {3000};
    final int[] level = {1};
    final int[] strikes = {3};
    final int[] molesWhacked = {0};
    SettingsManager sm;
    /**
     * Chooses the game-over dialog. The watch dialog reports points / 10 as the mole count and
     * restarts through onCreate; the other dialog uses molesWhacked and offers the leaderboard.
     */
    public boolean IS_WATCH = false;
    /**
     * Built in onCreate, connected in onResume and disconnected in onStop. Its onConnected
     * callback starts a round, and it is also passed on for settings sync and the leaderboard.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * The round's tick loop; onStop drops its pending tick.
     */
    Handler h;
    /**
     * Chance that a shown mole is gold, worth 100 points instead of 10.
     */
    double goldChance = 0.05;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mole_whack);
        // Drive, Games and Plus are required; Wearable and Fitness history are added only if
        // available on the device.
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
        // The slide-out animations leave each mole INVISIBLE before the first tick, and updateUI
        // shows 0 PTS, LEVEL 1 and three strike bars.
        hideAllMoles();
        updateUI();
        sm = new SettingsManager(this);
        getSupportActionBar().hide();
        // Registers the whack and miss sounds with the shared sound pool. An initialization
        // failure is only printed, and playback is switched on regardless; each play is still
        // gated by the sm_enable_sound setting.
        SoundPoolManager.CreateInstance();
        List<Integer> sounds = new ArrayList<Integer>();
        sounds.add(R.raw.whack2);
        sounds.add(R.raw.fall_death2);
        SoundPoolManager.getInstance().setSounds(sounds);
        try {
            SoundPoolManager.getInstance().InitializeSoundPool(this, new ISoundPoolLoaded() {
                @Override
                public void onSuccess() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        SoundPoolManager.getInstance().setPlaySound(true);
    }

    @Override
    public void onConnected(Bundle bundle) {
        getSupportActionBar().hide();
        Toast.makeText(this, "Whack a mole!", Toast.LENGTH_SHORT).show();
        isPlaying = true;
        // Bound to the main looper so the handler can touch views. Each message is one tick, and
        // it schedules the next while isPlaying holds.
        h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A mole still shown and hittable here was not whacked in time. A whacked mole
                // stops being hittable at once, though it becomes INVISIBLE only when its
                // slide-out animation ends.
                if (wasMoleMissed()) {
                    strikes[0]--;
                    if (sm.getBoolean(R.string.sm_enable_sound))
                        try {
                            SoundPoolManager.getInstance().playSound(R.raw.fall_death2);
                        } catch (Exception e) {
                            // If the miss sound throws, isPlaying is cleared, so this tick
                            // schedules no further tick.
                            isPlaying = false;
                        }
                    if (strikes[0] == 0) {
                        //GAME OVER
                        stopMusic();
                        // A new SettingsManager on the application context, shadowing the field,
                        // records the play on the pet and pushes the data through the API client.
                        SettingsManager sm = new SettingsManager(getApplicationContext());
                        Pet myPet = new Pet(sm);
                        myPet.playGame();
                        sm.setSyncableSettingsManager(mGoogleApiClient);
                        sm.pushData();
                        hideAllMoles();

                        // Hands the score to GPGService as a string. The action extra carries the
                        // leaderboard-id key, and the leaderboard id itself comes from resources.
                        Intent i = new Intent(MoleWhack.this, GPGService.class);
                        i.putExtra(GPGService.EXTRA_SCORE, "" + points[0]);
                        i.putExtra(GPGService.EXTRA_ACTION, GPGService.EXTRA_LEADERBOARD_ID);
                        i.putExtra(GPGService.EXTRA_LEADERBOARD_ID,
                                getString(R.string.gpg_leaderboard_mole));
                        startService(i);
                        if (IS_WATCH) {
                            new MaterialDialog.Builder(MoleWhack.this)
                                    .title("Game Over")
                                    .content("Your pet had a lot of fun. You whacked " + points[0] / 10 + " moles.")
                                    .positiveText("Play Again")
                                    .negativeText("Quit")
                                    .autoDismiss(false)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            dialog.dismiss();
                                            MoleWhack.this.onCreate(null);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                            dialog.dismiss();
                                            MoleWhack.this.finish();
                                        }
                                    })
                                    .show();
                        } else {
                            new MaterialDialog.Builder(MoleWhack.this)
                                    .title("Game Over")
                                    .content(String.format(getString(R.string.g_mole_mobile_end),
                                            myPet.getName(), molesWhacked[0]))
                                    .positiveText("Play Again")
                                    .negativeText("Quit")
                                    .neutralText("Leaderboard")
                                    .autoDismiss(false)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            dialog.dismiss();
                                            // Starts a new MoleWhack activity in place of this
                                            // one.
                                            Intent i = new Intent(getApplicationContext(),
                                                    MoleWhack.class);
                                            startActivity(i);
                                            finish();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                            dialog.dismiss();
                                            MoleWhack.this.finish();
                                        }

                                        @Override
                                        public void onNeutral(MaterialDialog dialog) {
                                            super.onNeutral(dialog);
                                            GPG.launchLeaderboardsIntent(MoleWhack.this,
                                                    mGoogleApiClient,
                                                    getString(R.string.gpg_leaderboard_mole));
                                        }
                                    })
                                    .show();
                        }
                        // Returning here skips showing a new mole and rescheduling, so the loop
                        // ends with the round.
                        isPlaying = false;
                        return;
                    } else {
                        Toast.makeText(MoleWhack.this.getApplicationContext(),
                                strikes[0] + " strikes remaining", Toast.LENGTH_SHORT).show();
                    }
                }
                hideAllMoles();
                // Math.round of a value in [0, 3) gives 3 when the random value is 2.5 or more, so
                // 3 is folded into 2 to stay inside the three-entry moles array.
                int m = (int) Math.round(Math.random() * 3);
                if (m == 3) m = 2;
                // Each show is gold with probability goldChance, independent of earlier shows.
                showMole(moles[m], (Math.random() < goldChance));
                Log.d(TAG, "Show " + m);
                Log.d(TAG, "Show after " + speed[0]);
                // The next tick waits speed[0] ms, so a level-up shortens how long each mole stays
                // up.
                if (isPlaying) {
                    this.sendEmptyMessageDelayed(0, speed[0]);
                    updateUI();
                }
            }
        };
        Log.d(TAG, "Show after " + speed[0]);
        // The first mole appears speed[0] ms after the connection, 3000 ms at the start of a
        // round.
        h.sendEmptyMessageDelayed(0, speed[0]);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void hideAllMoles() {
        for (int i : moles)
            hideMole(i);
    }

    public void showMole(final int i) {
        showMole(i, false);
    }

    /**
     * Swaps in the gold or plain image and slides the view in over 250 ms. The view becomes
     * VISIBLE and hittable only when that animation starts. The click listener is replaced on each
     * show, so it scores by this appearance's gold flag.
     */
    public void showMole(final int i, final boolean gold) {
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(i).setVisibility(View.VISIBLE);
                canHit = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (gold) {
            ((ImageView)findViewById(i)).setImageDrawable(getResources().getDrawable(R.drawable.golden_mole));
        } else {
            ((ImageView)findViewById(i)).setImageDrawable(getResources().getDrawable(R.drawable.mole));
        }


        findViewById(i).startAnimation(animation);
        findViewById(i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored once any hide has cleared canHit; the whack sound plays before
                // the visibility check.
                if (canHit) {
                    if (sm.getBoolean(R.string.sm_enable_sound))
                        SoundPoolManager.getInstance().playSound(R.raw.whack2);
                    if (v.getVisibility() != View.INVISIBLE) {
                        points[0]+= (gold) ? 100 : 10;
                        // Levels up only when the total lands exactly on a multiple of 50. The int
                        // compound assignment truncates, so the delay goes 3000 → 2400 → 1920 →
                        // 1536 → 1228 ms.
                        if (points[0] % 50 == 0) {
                            Toast.makeText(getApplicationContext(), "Next level!", Toast.LENGTH_SHORT).show();
                            speed[0] *= 0.8;
                            // Level follows points from level 1, e.g. 250 points → level 6.
                            level[0] = points[0] / 50 + 1;
                        }
                        // molesWhacked counts one per hit, gold or not, while points counts 10 or
                        // 100.
                        molesWhacked[0]++;
                        updateUI();
                        // Hiding clears canHit before the next tick, so that tick's miss check
                        // does not count this mole.
                        hideMole(i);
                    }
                }
            }
        });
    }

    /**
     * Shows one "| " bar per remaining strike; for example, two strikes give "STRIKES | | ".
     */
    public void updateUI() {
        ((TextView) findViewById(R.id.points)).setText(points[0] + " PTS");
        ((TextView) findViewById(R.id.level)).setText("LEVEL " + level[0]);
        ((TextView) findViewById(R.id.strikes)).setText("STRIKES ");
        for (int i = 0; i < strikes[0]; i++) {
            ((TextView) findViewById(R.id.strikes)).setText(
                    ((TextView) findViewById(R.id.strikes)).getText() + "| ");
        }
    }

    /**
     * canHit is cleared at once, while the view stays VISIBLE until the slide-out ends. If the
     * view is already INVISIBLE, the animation is cancelled as it starts.
     */
    public void hideMole(final int i) {
        canHit = false;
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (findViewById(i).getVisibility() == View.INVISIBLE) {
                    animation.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(i).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(i).startAnimation(animation);
    }

    /**
     * True if a mole view is still VISIBLE and hittable, that is not whacked.
     */
    public boolean wasMoleMissed() {
        for (int i : moles) {
            if (canHit && findViewById(i).getVisibility() == View.VISIBLE)
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connecting leads to onConnected, which starts a new tick loop; music restarts on every
        // resume.
        mGoogleApiClient.connect();
        playMusic();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
        // Stops the tick loop: its pending tick is dropped, so none runs while stopped, and the
        // next onConnected starts the only loop.
        isPlaying = false;
        if (h != null)
            h.removeMessages(0);
        // Failures while stopping or releasing the player are only logged.
        try {
            if (bgm != null) {
                bgm.stop();
                bgm.release();
            }
        } catch (Exception e) {
            Log.d(TAG, "oops " + e.getMessage());
        }
    }

    private void playMusic() {
        Log.d(TAG, "Is null " + (bgm == null));
        if (sm.getBoolean(R.string.sm_enable_music)) {
            // bgm is created only when music is enabled, so it stays null otherwise. A player
            // from an earlier resume is released first.
            if (bgm != null)
                bgm.release();
            bgm = MediaPlayer.create(this, R.raw.david_levy_summer_in_toonland);
            bgm.setVolume(0.2f, 0.2f);
            bgm.start();
        }
    }

    /**
     * Stops only when music is enabled, which is the only case in which playMusic creates bgm.
     */
    private void stopMusic() {
        if (sm.getBoolean(R.string.sm_enable_music)) {
            bgm.stop();
        }
    }
}
