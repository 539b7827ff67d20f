/*
 * Shows the stored egg or pet, offers care actions on it, and keeps its state in step with Google
 * Play services. Each start builds a GoogleApiClient and a loading dialog, and each resume
 * connects it, sets up the sound pool and calls draw(). draw() rebuilds myEgg or myPet from the
 * SettingsManager and routes to drawEgg() or drawPet(0). When the client connects, a worker reads
 * today's step total into the egg or pet, and the main thread then redraws with drawPet(1), the
 * pass that also raises egg, illness and mating prompts. Most care actions change myPet, call
 * onResume() again to repaint, and persist through save(), which pushes settings and writes a
 * cloud snapshot.
 */
package com.raltezo.n.virtualpets.MobileActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selratix.entity.ISoundPoolLoaded;
import com.selratix.utils.SoundPoolManager;
import com.raltezo.n.virtualpets.Enums.Minigames;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Enums.Sex;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.Objects.Egg;
import com.raltezo.n.virtualpets.Objects.Magic8Ball;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Objects.SleepCycle;
import com.raltezo.n.virtualpets.Objects.SuperNumber;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.UI.PetStatsDialog;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.Wearable;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements both GoogleApiClient callback interfaces, and onStart registers this activity as the
 * listener on each client it builds.
 */
public class Visit extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Tag shared by every log call in this activity.
     */
    private static String TAG = "virtualpets:visit";
    /**
     * Set by draw() and by a confirmed hatch, each time as a new object read from the settings;
     * drawEgg() never sets it, so it stays null on a screen that has only shown an egg.
     */
    private Pet myPet;
    /**
     * Replaced on every onStart, connected in onResume and disconnected in onStop; save(), the
     * snapshot write in onConnected and the achievement calls all use whichever client is current.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Set only by drawEgg(); the step callback in onConnected writes the day's steps into it while
     * the egg flag is stored.
     */
    private Egg myEgg;
    /**
     * Created once in onCreate and read for every flag and string here; Pet and Egg objects are
     * built from it on each redraw rather than kept across redraws.
     */
    SettingsManager sm;
    /**
     * Loading dialog from the latest onStart, closed only by onConnected or onConnectionFailed.
     */
    private MaterialDialog md;
    /**
     * Gates the first-feeding hint in drawPet(); drawEgg() clears it and a named hatch sets it
     * again.
     */
    private boolean showFeedTip = true;
    /**
     * True from onCreate until onStop; draw() does nothing while it is false.
     */
    private boolean active = false;
    /**
     * Static, so all instances share these two; each onCreate replaces both through
     * createAnalytics(), and every tracker.send in this class goes to the latest tracker.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);
        sm = new SettingsManager(this);
        active = true;
        // Must run before any care action, since each of them sends an event through the tracker
        // this creates.
        createAnalytics();
        getSupportActionBar().hide();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is built on every start but only connected in onResume. The loading dialog
        // shown below stays up until onConnected, or onConnectionFailed, dismisses it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addApi(Games.API)
                .addApi(Plus.API)
                .addApiIfAvailable(Wearable.API)
                .addApiIfAvailable(Fitness.HISTORY_API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Games.SCOPE_GAMES)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        md = new MaterialDialog.Builder(this)
                .title("Loading")
                .show();
    }
    @Override
    public void finish() {
        // Adds the exit animation to every finish(), including the ones draw() triggers when no
        // pet is stored or a dead pet is acknowledged.
        super.finish();
        overridePendingTransition(R.anim.do_nothing, R.anim.exit_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // connect() returns at once and the result arrives later through onConnected or
        // onConnectionFailed, so the draw() below runs with the step values already stored.
        mGoogleApiClient.connect();
        // A fresh sound pool is set up on each resume, and the care actions call onResume()
        // directly, so this repeats after every clean, feed, lamp toggle and hatch.
        SoundPoolManager.CreateInstance();
        List<Integer> sounds = new ArrayList<Integer>();
        sounds.add(R.raw.drinking3);
        sounds.add(R.raw.flush);
        sounds.add(R.raw.light_off);
        sounds.add(R.raw.light_on);
        // Only these four raw sounds are registered; they are the ones passed to playSound in
        // cleanPet, feedPet and lampUI.
        SoundPoolManager.getInstance().setSounds(sounds);
        try {
            // The load listener is empty and any failure is only printed, so the screen still
            // draws whether or not the sounds loaded.
            SoundPoolManager.getInstance().InitializeSoundPool(Visit.this, new ISoundPoolLoaded() {
                @Override
                public void onSuccess() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sounds still play only where sm_enable_sound is true as well, since each play site
        // checks that setting itself.
        SoundPoolManager.getInstance().setPlaySound(true);

        ImageView notification = ((ImageView) findViewById(R.id.notification));
        // Both icons start hidden on each resume; drawPet() makes the lamp visible again, and
        // makes the notification visible only for cleaning, a laid egg or illness, so an icon left
        // from the previous draw does not stay up.
        notification.setVisibility(View.INVISIBLE);//Default: Not visible
        View lamp = findViewById(R.id.lamp);
        lamp.setVisibility(View.INVISIBLE);
        draw();
        // The pet-tap listener and the sleep notice apply only when no egg is stored; the listener
        // is attached again on every resume, replacing the previous one.
        if (!sm.getBoolean(R.string.sm_pet_isegg)) {
            findViewById(R.id.pet_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The happy image stays up while the species cry plays; the delayed message
                    // below then restores the normal image.
                    Ion.with((ImageView) findViewById(R.id.pet_image)).load(myPet.getSpecies().getDrawableHappy());
                    MediaPlayer bgm = MediaPlayer.create(
                            getApplicationContext(), myPet.getSpecies().getCry().getResource());
                    bgm.start();
                    Handler h = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            bgm.release();
                            draw();
                        }
                    };
                    // Releases the finished cry and redraws, which swaps the happy image back for
                    // whatever getAppropriateImage() returns. The Handler is bound to the main
                    // looper because draw() touches views.
                    h.sendEmptyMessageDelayed(0, bgm.getDuration());
                }
            });
            // The asleep notice appears only when a pet object exists, it is asleep, and the
            // stored sleep-cycle list has exactly one entry.
            SleepCycle sc = new SleepCycle(sm.getString(R.string.sm_pet_sleep_cycles));
            if (myPet != null && myPet.isAsleep() && sc.size() == 1) {
                new MaterialDialog.Builder(this).title("Your pet is asleep")
                        .content("While your pet is asleep, the game is effectively paused. " +
                                "You can resume the game whenever you like and the pet will not lose " +
                                "any health." +
                                "Additionally, a sleeping pet cannot be fed, cleaned, or played with.")
                        .positiveText(R.string.generic_ok)
                        .show();
            }
        } else {
            // With sm_debug_secret set, an egg screen opens the minigame flow right away, because
            // playUI() lets an egg play only under that flag.
            if (sm.getBoolean(R.string.sm_debug_secret)) {
                playUI();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Any exception from the dismiss is swallowed so the rest of the connection work still
        // runs.
        if (md!=null && md.isShowing())try {md.dismiss();}catch (Exception e){}
        Log.i(TAG, "GoogleApiClient connected");
        // Hands the connected client to the settings manager before the step work below calls
        // sm.pushData().
        sm.setSyncableSettingsManager(mGoogleApiClient);

        // await() below blocks for up to 30 seconds, so the query runs on a new thread instead of
        // the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PendingResult<DailyTotalResult> result = Fitness.HistoryApi.readDailyTotal(
                        mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA);

                // A timeout also comes back as a result, with a status that is not a success, and
                // is handled by the else branch like any other failure.
                DailyTotalResult totalres = result.await(30, TimeUnit.SECONDS);
                if (totalres.getStatus().isSuccess()) {
                    DataSet totalSet = totalres.getTotal();
                    // An empty data set counts as zero steps; otherwise only the step field of the
                    // first data point is read. A reported total of 4200 is stored as 4200.
                    long total =
                            totalSet.isEmpty()
                                    ? 0
                                    : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                    // The egg flag is tested before the pet flag, so with both set the steps go to
                    // the egg. Math.round on the long picks the float overload and returns an int.
                    if (sm.getBoolean(R.string.sm_pet_isegg)) {
                        myEgg.setCurrentSteps(Math.round(total));
                    } else if (sm.getBoolean(R.string.sm_pet_exists)) {
                        myPet.setSteps(Math.round(total));
                    }
                    Log.d(TAG, "You've walked " + total + " steps today");
                } else {
                    // On failure the stored count is reset to zero rather than left at its earlier
                    // value.
                    if (sm.getBoolean(R.string.sm_pet_isegg)) {
                        myEgg.setCurrentSteps(0);
                    } else if (sm.getBoolean(R.string.sm_pet_exists)) {
                        myPet.setSteps(0);
                    }
                    Log.d(TAG, "You've walked an unknown number of steps today");
                }

                // Views may only be changed on the main thread, so the redraw is posted to a
                // handler bound to the main looper.
                android.os.Handler uithread = new android.os.Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(final Message inputMessage) {
                        // An egg only needs its step label refreshed, while a pet gets a full
                        // drawPet(1), the only pass that checks for laid eggs, illness and mating.
                        if (sm.getBoolean(R.string.sm_pet_isegg)) {
                        ((TextView) findViewById(R.id.pet_age)).setText(
                                String.format(getString(R.string.egg_steps), myEgg.getCurrentSteps()));
                        Log.d(TAG, myEgg.getCurrentSteps() + " from SM");
                        } else if (sm.getBoolean(R.string.sm_pet_exists)) {
                            drawPet(1);
                        }
                        // Same work as save(), pushing settings and then writing a snapshot, but
                        // with an empty completion listener, and done after the redraw.
                        sm.pushData();
                        GPG.writeSnapshot(getApplicationContext(), mGoogleApiClient, new GPG.CloudSaveListener() {
                            @Override
                            public void onTaskComplete() {

                            }
                        });
                    }
                };

                uithread.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop() so any draw() reached afterwards does nothing.
        active = false;
        super.onStop();
        // onStart builds the next client, and onResume connects it.
        mGoogleApiClient.disconnect();
        overridePendingTransition(R.anim.do_nothing, R.anim.exit_right);
    }

    /**
     * Suspension is not handled here; the client is replaced anyway on the next onStart.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without a connection the loading dialog would otherwise stay up.
        md.dismiss();
    }

    /**
     * Asks before cleaning. A sleeping pet gets no dialog at all, so the clean button and poo icon
     * do nothing then; the later button just closes the dialog.
     */
    public void cleanUI() {
        if (!myPet.isAsleep()) {
            new MaterialDialog.Builder(this)
                    .title(String.format(getString(R.string.info_cleaning_title), myPet.getName()))
                    .content(R.string.info_cleaning_question)
                    .positiveText(R.string.info_cleaning_yes)
                    .negativeText(R.string.info_cleaning_later)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            cleanPet();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Sends the event, cleans, saves, shows a random reply, redraws and then plays the flush
     * sound. The two log calls show the stored cleaned value before and after.
     */
    public void cleanPet() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Clean")
                .setLabel(getString(myPet.getSpecies().getSpeciesName()))
                .build());
        Log.d(TAG, sm.getString(R.string.sm_pet_cleaned));
        // Three possible replies; Magic8Ball.pickRandom chooses one, and the Integer cast selects
        // the Toast overload that takes a string resource id.
        Integer[] responses = {R.string.visit_clean_response, R.string.visit_clean_response_2, R.string.visit_clean_response_3};
        // Saved before onResume() rebuilds myPet through draw(), so the redraw sees the cleaned
        // state.
        myPet.clean();
        this.save();
        Toast.makeText(
                getApplicationContext(),
                (Integer) Magic8Ball.pickRandom(responses), Toast.LENGTH_SHORT).show();
        Log.d(TAG, myPet.needsCleaning()+"< cleaning");
        Log.d(TAG, sm.getString(R.string.sm_pet_cleaned));
        // Repaints by running the whole resume path again, which also reconnects the client,
        // reloads the sound pool and reattaches listeners.
        onResume();
        // The flush sound plays only with sound enabled in the settings.
        if (sm.getBoolean(R.string.sm_enable_sound)) {
            SoundPoolManager.getInstance().playSound(R.raw.flush);
        }
    }

    /**
     * A sleeping pet can't be fed. A pet that needs cleaning is offered a clean instead of food,
     * and only a clean pet gets the feed dialog.
     */
    public void feedUI() {
        if (!myPet.isAsleep()) {
            if (myPet.needsCleaning()) {
                new MaterialDialog.Builder(this)
                        .title(String.format(getString(R.string.info_cleaning_title), myPet.getName()))
                        .content(R.string.visit_clean_before_feed)
                        .positiveText(R.string.visit_clean_now)
                        .negativeText(R.string.info_cleaning_later)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                cleanPet();
                                save();
                            }
                        })
                        .show();
            } else {
                new MaterialDialog.Builder(this)
                        .title(R.string.visit_feed)
                        .positiveText(R.string.visit_feed_action)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // refuseFood() can turn the offer down, in which case a dialog
                                // naming the pet explains; the save after it runs in both cases.
                                if (!myPet.refuseFood())
                                    feedPet();
                                else {
                                    new MaterialDialog.Builder(Visit.this).title(getString(R.string.visit_feed_refusal, myPet.getName()))
                                            .content(getString(R.string.visit_feed_refusal_text, myPet.getName()))
                                            .positiveText(R.string.generic_ok)
                                            .show();
                                }
                                save();
                            }
                        }).show();
            }
        }
    }

    /**
     * Sends the event, feeds, shows a toast, redraws and saves, then looks at the stored feeding
     * list to decide whether to show a hint, and finally plays the drinking sound.
     */
    public void feedPet() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Feed")
                .setLabel(getString(myPet.getSpecies().getSpeciesName()))
                .build());
        myPet.feed();
        Toast.makeText(getApplicationContext(), String.format(
                getString(R.string.visit_feed_msg), myPet.getName()),
                Toast.LENGTH_SHORT).show();
        onResume();
        this.save();
        // The hint needs more than three entries with the last two non-empty; those two are parsed
        // as longs and the hint shows when the last minus the one before is under 3600000. Entries
        // ending 5000000, 7000000 differ by 2000000 and show it; 5000000, 9000000 differ by
        // 4000000 and do not.
        CommaArray ca = new CommaArray(sm.getString(R.string.sm_pet_fed));
        if (ca.size() > 3 &&
                !ca.get(ca.size() - 1).isEmpty() &&
                !ca.get(ca.size() - 2).isEmpty() &&
                Long.parseLong(ca.get(ca.size() - 1)) -
                        Long.parseLong(ca.get(ca.size() - 2)) < 3600000) {
            new MaterialDialog.Builder(Visit.this).title(R.string.visit_helpful_hint)
                    .content(R.string.visit_hint_feed2)
                    .positiveText(R.string.generic_ok)
                    .show();
        }
        // The drinking sound plays only with sound enabled; otherwise the skip is logged.
        if (sm.getBoolean(R.string.sm_enable_sound)) {
            SoundPoolManager.getInstance().playSound(R.raw.drinking3);
        } else {
            Log.d(TAG, "Sound is disabled");
        }
    }

    /**
     * The dialog text depends on the current lamp flag. Confirming plays the off or on sound for
     * that state, switches the pet's sleep, inverts the flag, then redraws and saves; the no
     * button only closes.
     */
    public void lampUI() {
        new MaterialDialog.Builder(this)
                .title(R.string.info_lamp_title)
                .content(sm.getBoolean(R.string.sm_lamp) ? R.string.info_lamp_disable : R.string.info_lamp_enable)
                .positiveText(R.string.generic_ok)
                .negativeText(R.string.generic_no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The event label records the lamp flag as it was before the flip below.
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Event")
                                .setAction("Lamp")
                                .setLabel(sm.getBoolean(R.string.sm_lamp)+"")
                                .build());
                        // The sound is chosen from the old flag value, so this has to run before
                        // the flag is inverted.
                        if (sm.getBoolean(R.string.sm_lamp)) {
                            if (sm.getBoolean(R.string.sm_enable_sound)) {
                                SoundPoolManager.getInstance().playSound(R.raw.light_off);
                            }
                        } else {
                            if (sm.getBoolean(R.string.sm_enable_sound)) {
                                SoundPoolManager.getInstance().playSound(R.raw.light_on);
                            }
                        }
                        // Sleep and the lamp flag change together; draw() then sets graph
                        // visibility, the lamp button text and the background from the new flag.
                        myPet.sleepOrWake();
                        sm.setBoolean(R.string.sm_lamp, !sm.getBoolean(R.string.sm_lamp));
                        onResume();
                        save();
                    }
                })
                .show();
    }

    /**
     * Shows the egg image, records the event and asks whether to hatch; the later button just
     * closes.
     */
    public void hatchUI() {
        Ion.with((ImageView) findViewById(R.id.pet_image)).load(myEgg.getImage());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Hatch")
                .setLabel(myEgg.getSpecies())
                .build());
        new MaterialDialog.Builder(this)
                .title(R.string.info_egg_hatcher_title)
                .content(String.format(getString(R.string.info_egg_hatcher_question), myEgg.getSpecies()))
                .positiveText(R.string.info_egg_hatcher_yes)
                .negativeText(R.string.info_egg_hatcher_later)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Builds the pet from the settings and runs born(); the sex shown in the
                        // naming dialog is read from this new pet through Sex.findSex.
                        myPet = new Pet(sm);
                        myPet.born();
                        new MaterialDialog.Builder(Visit.this)
                                .title(R.string.info_egg_hatcher_name)
                                .content(String.format(getString(R.string.info_egg_hatcher_gender),
                                        Sex.findSex(myPet.getSex()).name()))
                                .input(
                                        getString(R.string.info_egg_critter_name),
                                        "",
                                        new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                                                Log.d(TAG, "About to hatch " + charSequence);
                                                // Turns the lamp flag on, which drawPet() then reads
                                                // for the graphs, the lamp button text and the
                                                // background.
                                                sm.setBoolean(R.string.sm_lamp, true);
                                                myPet.namePet(charSequence.toString());
                                                // Re-arms the first-feeding hint that drawEgg()
                                                // cleared.
                                                showFeedTip = true;
                                                onResume();
                                                save();
                                                // Adds one step to an incremental achievement
                                                // through the current client.
                                                Games.Achievements.increment(mGoogleApiClient, getString(R.string.gpg_achievement_eggs_bacon), 1);
                                            }
                                        }
                                ).show();
                        // Redraws as soon as the naming dialog opens, before any name is entered;
                        // the input callback redraws again once one is.
                        onResume();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The empty branch blocks play for an egg, or for an existing sleeping pet, unless
     * sm_debug_secret is set. With no games stored yet, an intro dialog comes first and any of its
     * buttons leads on to playGameUI().
     */
    public void playUI() {
        if ((sm.getBoolean(R.string.sm_pet_isegg) && !sm.getBoolean(R.string.sm_debug_secret)) ||
                (sm.getBoolean(R.string.sm_pet_exists) && !sm.getBoolean(R.string.sm_pet_isegg) &&
                myPet.isAsleep() && !sm.getBoolean(R.string.sm_debug_secret))) {
            // An egg or a sleeping pet cannot play unless debugging
        } else if (new CommaArray(sm.getString(R.string.sm_pet_games)).size() == 0) {
                    new MaterialDialog.Builder(this)
                            .title("Minigames")
                            .content("You can play minigames with your pet. If you do well, you can unlock secret features!")
                            .positiveText(R.string.generic_ok)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onAny(MaterialDialog dialog) {
                                    super.onAny(dialog);
                                    playGameUI();
                                }
                            })
                            .show();
        } else playGameUI();
    }

    /**
     * The debug or game-master flag lists every minigame; otherwise only the pet species' own game
     * is offered.
     */
    public void playGameUI() {
        if (sm.getBoolean(R.string.sm_debug_secret) || sm.getBoolean(R.string.sm_game_master)) {
            new MaterialDialog.Builder(this)
                    .title("Play a Game?")
                    .items(Minigames.getGameNames(this))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            // The chosen index is used in both getGameNames() and
                            // getGameActivities(), so the two arrays must list the games in the
                            // same order.
                            Intent intent = new Intent(getApplicationContext(), Minigames.getGameActivities()[i]);
                            // An egg gets a fixed label because drawEgg() never sets myPet.
                            if (sm.getBoolean(R.string.sm_pet_isegg)) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Event")
                                        .setAction("Play")
                                        .setLabel("Egg, "+Minigames.getGameNames(Visit.this)[i])
                                        .build());
                            } else {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Event")
                                        .setAction("Play")
                                        .setLabel(getString(myPet.getSpecies().getSpeciesName())+", "+Minigames.getGameNames(Visit.this)[i])
                                        .build());
                            }
                            startActivity(intent);
                        }
                    })
                    .show();
        } else {
            // This branch reads myPet; an egg only reaches playGameUI() under the debug flag,
            // which takes the list branch above instead.
            new MaterialDialog.Builder(this)
                    .title("Play " + getString(myPet.getSpecies().getGameName()) + "?")
                    .positiveText("Yes")
                    .negativeText("No")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            Intent i = new Intent(getApplicationContext(), myPet.getSpecies().getGame());
                            startActivity(i);
                            // The event is sent after the game activity has been started, labelled
                            // with the species name and its game name.
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Event")
                                    .setAction("Play")
                                    .setLabel(getString(myPet.getSpecies().getSpeciesName())+", "+
                                            myPet.getSpecies().getGameName())
                                    .build());
                        }
                    })
                    .show();
        }
    }

    /**
     * Three outcomes. An illness level below zero means already cured; under 3 hours since the
     * last dose means refusal; otherwise a dose is given. Level 4 with the last dose 5 hours ago
     * gets a dose, while 2 hours ago shows the refusal dialog.
     */
    public void medicineUI() {
        Log.d(TAG, "Last medicine was " + myPet.getVitals().getLastMedicineInHours() + " hours ago(?)");
        if (myPet.getVitals().getIllnessLevel() < 0) {
            Toast.makeText(this, "Pet is no longer ill", Toast.LENGTH_SHORT).show();
            // The achievement is unlocked again each time the cured state is reached here.
            Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_drmouse));
        } else if (myPet.getVitals().getLastMedicineInHours() < 3) {
            new MaterialDialog.Builder(this).content(R.string.visit_ill_no_mas).show();
        } else {
            // The dose changes the vitals in place, and the save below persists it.
            myPet.getVitals().makeHealthier();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Event")
                    .setAction("Dispense medicine")
                    .setLabel(getString(myPet.getSpecies().getSpeciesName()))
                    .build());
            save();
            Toast.makeText(this, "After the medicine, your pet looks a little better", Toast.LENGTH_SHORT).show();
            // Checked again after the dose, so the achievement unlocks when this dose took the
            // level below zero.
            if (myPet.getVitals().getIllnessLevel() < 0) {
                Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_drmouse));
            }
        }
    }

    /**
     * Height of the empty part of the meter: (100 - happiness) / 2.5, rounded, then passed with 0
     * and 40 to SuperNumber.setWithinRange. Happiness 70 gives 30 / 2.5 = 12; happiness 100 gives
     * 0.
     */
    public double happinessHeight() {
        double h = SuperNumber.setWithinRange(0, (Math.round((100 - myPet.getHappiness()) / 2.5)), 40);
        Log.d(TAG, "Pet happiness: " + myPet.getHappiness());
        Log.d(TAG, "Happiness height: " + h);
        return h;
    }

    /**
     * Same mapping for health: health 60 gives 40 / 2.5 = 16, and health 100 gives 0.
     */
    public double healthHeight() {
        double h = SuperNumber.setWithinRange(0, (Math.round((100 - myPet.getHealth()) / 2.5)), 40);
        Log.d(TAG, "Pet health: " + myPet.getHealth());
        Log.d(TAG, "Health height: " + h);
        return h;
    }

    /**
     * Every save pushes settings first and then writes a cloud snapshot with no listener, using
     * whatever client is current.
     */
    public void save() {
        sm.pushData();
        GPG.writeSnapshot(this, mGoogleApiClient, null);
    }

    /**
     * The lamp flag sets graph visibility first, for egg and pet alike. A stored egg goes to
     * drawEgg(); a pet is rebuilt and checked for running away, then for death, and is drawn only
     * when neither holds. With no pet stored the activity closes.
     */
    public void draw() {
        if (active) {
            if (sm.getBoolean(R.string.sm_lamp)) {
                findViewById(R.id.pet_graphs).setVisibility(View.VISIBLE);
            } else findViewById(R.id.pet_graphs).setVisibility(View.INVISIBLE);
            if (sm.getBoolean(R.string.sm_pet_exists)) {
                if (sm.getBoolean(R.string.sm_pet_isegg)) {
                    drawEgg();
                } else {
                    Log.d(TAG, "You is got a pet");
                    // Each draw replaces myPet with a new object read from the settings.
                    myPet = new Pet(sm);
                    if (myPet.getVitals().hadRunAway()) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Event")
                                .setAction("Runaway")
                                .setLabel(getString(myPet.getSpecies().getSpeciesName()))
                                .build());
                        // Not cancelable, so a button must be chosen; only OK erases the pet and
                        // saves, while the other button leaves it stored, so the same check runs
                        // again on the next draw.
                        new MaterialDialog.Builder(this)
                                .title("Where's your pet?")
                                .content("It must have run away because it was unhappy...")
                                .positiveText(R.string.generic_ok)
                                .negativeText("Do nothing")
                                .cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        myPet.erase();
                                        save();
                                    }
                                })
                                .show();
                    } else if (myPet.getVitals().isDead()) {
                        Log.d(TAG, "Pet is gone to a farm upstate");
                        // The sad image is requested before the dialog so it shows behind it.
                        Ion.with((ImageView) findViewById(R.id.pet_image)).load(myPet.getSpecies().getDrawableSad());
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Event")
                                .setAction("Pet died")
                                .setLabel(getString(myPet.getSpecies().getSpeciesName()))
                                .build());
                        new MaterialDialog.Builder(this)
                                .title("Your pet has passed away")
                                .content("I'm sorry. It seems like your pet has passed.")
                                .positiveText(R.string.generic_ok)
                                .negativeText("Do nothing")
                                .cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        myPet.erase();
                                        // Adds the species name to the comma-separated guidebook
                                        // at most once, then writes the list back and saves before
                                        // closing the activity.
                                        CommaArray guide = new CommaArray(sm.getString(R.string.sm_guidebook));
                                        if (!guide.contains(getString(myPet.getSpecies().getSpeciesName()))) {
                                            guide.add(getString(myPet.getSpecies().getSpeciesName()));
                                        }
                                        sm.setString(R.string.sm_guidebook, guide.toString());
                                        Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_rip));
                                        save();
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        drawPet(0);
                    }
                }
            } else {
                Log.d(TAG, "You ain't got no pet");
                // With no pet stored there is nothing to show, so a toast explains and the
                // activity closes.
                Toast.makeText(this, getString(R.string.visit_nobody), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Switches the screen to egg mode: only the hatch button shows, disabled and dimmed until
     * canHatch(); the meters are hidden; and the three labels carry species, steps so far and
     * hours incubating.
     */
    public void drawEgg() {
        ImageView notification = (ImageView) findViewById(R.id.notification);
        findViewById(R.id.button_hatch).setVisibility(View.VISIBLE);
        findViewById(R.id.button_hatch).setEnabled(false);
        findViewById(R.id.button_hatch).setAlpha(.5f);
        findViewById(R.id.button_clean).setVisibility(View.GONE);
        findViewById(R.id.button_feed).setVisibility(View.GONE);
        findViewById(R.id.button_play).setVisibility(View.GONE);
        findViewById(R.id.button_lamp).setVisibility(View.GONE);
        findViewById(R.id.button_graphs).setVisibility(View.GONE);
        findViewById(R.id.pet_image).setVisibility(View.VISIBLE);
        findViewById(R.id.button_screen).setVisibility(View.GONE);
        showFeedTip = false;
        Log.d(TAG, "You is got a egg");
        findViewById(R.id.happiness_meter).setVisibility(View.INVISIBLE);
        findViewById(R.id.health_meter).setVisibility(View.INVISIBLE);
        myEgg = new Egg(sm);
        ((TextView) findViewById(R.id.pet_name)).setText(
                String.format(getString(R.string.stasis_egg), myEgg.getSpecies()));
        ((TextView) findViewById(R.id.pet_age)).setText(
                String.format(getString(R.string.egg_steps), myEgg.getCurrentSteps()));
        ((TextView) findViewById(R.id.pet_sex)).setText(
                String.format(getString(R.string.egg_hours), myEgg.getHoursIncubating()));
        Ion.with((ImageView) findViewById(R.id.pet_image)).load(myEgg.getImage());
        // The species is looked up from the egg's species string so its background can be used.
        PetSpecies ps = PetSpecies.find(this, myEgg.getSpecies());
        // View.setBackground exists from API 16 on, so older devices keep the frame's layout
        // background. The drawable depends on the species and the lamp flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(R.id.frame).setBackground(getResources().getDrawable(ps.
                    getBackgroundDrawable(
                            sm.getBoolean(R.string.sm_lamp))
            ));
        }
        // Once the egg can hatch, the love icon and the now enabled hatch button both open the
        // same hatch dialog.
        if (myEgg.canHatch()) {
            //Offer to hatch egg
            findViewById(R.id.button_hatch).setEnabled(true);
            findViewById(R.id.button_hatch).setAlpha(1f);
            notification.setVisibility(View.VISIBLE);
            notification.setImageDrawable(getResources().getDrawable(R.drawable.love));
            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hatchUI();
                }
            });
            findViewById(R.id.button_hatch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hatchUI();
                }
            });
        }
    }

    /**
     * step is 0 from draw() and 1 from the redraw after connecting; only step 1 runs the egg,
     * illness and mating checks at the end.
     */
    public void drawPet(final int step) {
        ImageView notification = (ImageView) findViewById(R.id.notification);
        ImageView lamp = (ImageView) findViewById(R.id.lamp);
        findViewById(R.id.button_hatch).setVisibility(View.GONE);
        findViewById(R.id.button_clean).setVisibility(View.VISIBLE);
        // The clean button starts disabled and dimmed; the needsCleaning() block below enables it
        // for an awake pet.
        findViewById(R.id.button_clean).setEnabled(false);
        findViewById(R.id.button_clean).setAlpha(.5f);
        findViewById(R.id.button_feed).setVisibility(View.VISIBLE);
        // Feed and graphs depend only on sleep; play stays usable while asleep when
        // sm_debug_secret is set, matching the check in playUI().
        findViewById(R.id.button_feed).setEnabled((!myPet.isAsleep()));
        findViewById(R.id.button_feed).setAlpha((!myPet.isAsleep()) ? 1f : .5f);
        findViewById(R.id.button_play).setVisibility(View.VISIBLE);
        findViewById(R.id.button_play).setEnabled((!myPet.isAsleep()) || sm.getBoolean(R.string.sm_debug_secret));
        findViewById(R.id.button_play).setAlpha((myPet.isAsleep() && !sm.getBoolean(R.string.sm_debug_secret)) ? .5f : 1f);
        // The lamp button label offers the opposite of the current lamp flag.
        findViewById(R.id.button_lamp).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.button_lamp_text))
                .setText(sm.getBoolean(R.string.sm_lamp) ? getString(R.string.info_lamp_off) : getString(R.string.info_lamp_on));
        findViewById(R.id.button_graphs).setVisibility(View.VISIBLE);
        findViewById(R.id.button_graphs).setEnabled((!myPet.isAsleep()));
        findViewById(R.id.button_graphs).setAlpha((!myPet.isAsleep()) ? 1f : .5f);
        ((TextView) findViewById(R.id.pet_name)).setText(myPet.getName());
        ((TextView) findViewById(R.id.pet_age)).setText(myPet.getAge());
        ((TextView) findViewById(R.id.pet_sex)).setText(myPet.getSex());
        Log.d(TAG, "Update various bars");
        // Meter heights come in dp from happinessHeight() and healthHeight() and are converted to
        // pixels. Health 60 gives 16 dp, which is 32 px on a display with density 2; the int cast
        // drops any fraction.
        AbsoluteLayout.LayoutParams happy_param = (AbsoluteLayout.LayoutParams)
                findViewById(R.id.happiness_meter).getLayoutParams();
        float pixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, (float) happinessHeight(), getResources().getDisplayMetrics()
        );
        happy_param.height = (int) (pixels);
        findViewById(R.id.happiness_meter).setLayoutParams(happy_param);
        AbsoluteLayout.LayoutParams health_param = (AbsoluteLayout.LayoutParams)
                findViewById(R.id.health_meter).getLayoutParams();
        health_param.height = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, (float) healthHeight(), getResources().getDisplayMetrics()
        ));
        findViewById(R.id.health_meter).setLayoutParams(health_param);
        final PetSpecies ps = myPet.getSpecies();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            findViewById(R.id.frame).setBackground(getResources().getDrawable(ps.
                    getBackgroundDrawable(
                            sm.getBoolean(R.string.sm_lamp))
            ));
        Log.d(TAG, myPet.isAsleep() +" <<ASLEEP");
        // The image for the pet's current state replaces any happy or sad image left from earlier.
        Ion.with((ImageView) findViewById(R.id.pet_image)).load(myPet.getAppropriateImage());
        // Tapping the health area opens feeding and the happiness area opens play, the same as
        // their buttons.
        findViewById(R.id.health).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedUI();
            }
        });
        findViewById(R.id.button_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedUI();
            }
        });
        findViewById(R.id.happiness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playUI();
            }
        });
        findViewById(R.id.button_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playUI();
            }
        });
        findViewById(R.id.button_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Builds a shareable PNG: the frame view, with the pet image and its name drawn
                // over it. The view is drawn here on the main thread, the rest on a worker.
                View view = findViewById(R.id.frame);
                //To get the True View Dimensions ,Measure the View
                final int width = view.getWidth();
                final int height = view.getHeight();

                int measuredWidth, measuredHeight;
                // Measured at exactly its current width and height and laid out from 0,0, so the
                // frame draws at full size into the bitmap.
                measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

                //Assign the Mesaured with & Height
                view.measure(measuredWidth, measuredHeight);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                //Create a Bitmap with exact measurement
                final Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                //Place the bitmap to the Canvas
                final Canvas c = new Canvas(b);

                /* Draw the view to the canvas */
                view.draw(c);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Event")
                                .setAction("Share bitmap")
                                .setLabel(getString(myPet.getSpecies().getSpeciesName()))
                                .build());

                        ByteArrayOutputStream bos = null;
                        Bitmap pet = null;
                        // Waits for the image, as this runs on its own thread.
                        try {
                            pet = Ion.with(getApplicationContext())
                                    .load(myPet.getAppropriateImage())
                                    .asBitmap()
                                    .get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Matrix matrix = new Matrix();

                        // The pet image is scaled by 1.5 in both directions before it is drawn.
                        matrix.postScale(1.5f, 1.5f);

                        Bitmap resizedpet = Bitmap.createBitmap(pet, 0, 0,
                                pet.getWidth(), pet.getHeight(),
                                matrix, false);
                        // The left edge is half the width minus the whole scaled width, and the
                        // top is three fifths down. A 1080 by 1500 frame with a 200 px pet scaled
                        // to 300 puts it at x 240, y 900.
                        c.drawBitmap(resizedpet, width / 2f - resizedpet.getWidth(), height * 3f / 5f, null);
                        Paint whiteText = new Paint();
                        whiteText.setTextSize(56);
                        whiteText.setColor(Color.WHITE);
                        // Species emoji and name in white at 56 px, with the baseline 32 px above
                        // the bottom edge and 32 px in from the left.
                        c.drawText(myPet.getSpecies().getEmoji() + " " + myPet.getName(), 32, height - 32, whiteText);
                        bos = new ByteArrayOutputStream();
                        // The composed bitmap is compressed, so the PNG holds the frame together
                        // with the pet and the text drawn over it.
                        b.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bos);

                        File mPrivateRootDir = getFilesDir();
                        Log.d(TAG, "Writing to " + mPrivateRootDir.getAbsolutePath());
                        FileOutputStream fos = null;
                        // Appending the current epoch milliseconds gives each share its own file
                        // name in the app's private directory; a path separator in the pet's name
                        // is replaced so that the file stays in that directory.
                        String filename = myPet.getName().replace(File.separatorChar, '_') + new Date().getTime() + ".png";
                        Log.d(TAG, "File : " + filename);
                        try {
                            // MODE_PRIVATE writes under getFilesDir(), the same directory the File
                            // below is built from, so the URI refers to the file just written.
                            fos = openFileOutput(filename, Context.MODE_PRIVATE);
                            fos.write(bos.toByteArray());
                            fos.close();
                            Log.d(TAG, "File " + filename + " written");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File myFile = new File(getFilesDir(), filename);
                        Uri fileUri = null;
                        try {
                            // FileProvider turns the private file into a content URI under this
                            // authority, and throws IllegalArgumentException when the file lies
                            // outside the paths the provider shares.
                            fileUri = FileProvider.getUriForFile(
                                    Visit.this,
                                    "com.raltezo.n.virtualpets.fileprovider",
                                    myFile);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "The selected file can't be shared: " + myFile.getName());
                            Log.e(TAG, "" + e.getMessage());
                        }

                        File dir = getFilesDir();
                        Log.d(TAG, Arrays.asList(dir.list()).toString());
                        Log.d(TAG, fileUri.toString() + "  <  " + myFile.getAbsolutePath());

                        Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // For a FileProvider URI the content resolver derives the MIME type from
                        // the file extension, here .png.
                        emailIntent1.setDataAndType(fileUri, getContentResolver().getType(fileUri));
                        // Receivers of a send take the attachment from this extra.
                        emailIntent1.putExtra(Intent.EXTRA_STREAM, fileUri);
                        // The grant lets the receiving app read this content URI without access to
                        // the app's private directory.
                        emailIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(emailIntent1, "Send To"));

                    }
                }).start();
            }
        });
        // When cleaning is needed the poo icon shows, and both it and the clean button lead to
        // cleanUI(); the button is enabled only while the pet is awake.
        if (myPet.needsCleaning()) {
            findViewById(R.id.button_clean).setEnabled((!myPet.isAsleep()));
            findViewById(R.id.button_clean).setAlpha((!myPet.isAsleep()) ? 1f : .5f);
            notification.setVisibility(View.VISIBLE);
            notification.setImageDrawable(getResources().getDrawable(R.drawable.poo));
            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cleanUI();
                }
            });
            findViewById(R.id.button_clean).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cleanUI();
                }
            });
        }
        // The lamp icon is half transparent while the lamp flag is on and opaque while it is off.
        lamp.setVisibility(View.VISIBLE);
        lamp.setAlpha(sm.getBoolean(R.string.sm_lamp) ? .5f : 1f);
        lamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lampUI();
            }
        });
        findViewById(R.id.button_lamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lampUI();
            }
        });
        findViewById(R.id.button_graphs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                PetStatsDialog dialog = new PetStatsDialog();
                dialog.show(fm, "hackz");
            }
        });

        // Shows on every drawPet() while no feeding is recorded and showFeedTip holds; any
        // exception from showing the dialog is ignored.
        if (sm.getString(R.string.sm_pet_fed).isEmpty() && showFeedTip) {
            try {
                new MaterialDialog.Builder(Visit.this).title(R.string.visit_feed_hint)
                        .content(R.string.visit_feed_how)
                        .positiveText(R.string.visit_feed_thank_you)
                        .show();
            }catch (Exception e1){}
        }

        // One state icon is picked: a dead pet first, then happiness under 30, then over 80.
        // Happiness 25 shows sad, 85 shows love, and 50 leaves whatever the cleaning step set.
        // These branches set image and tap action but not visibility.
        if (!myPet.isAlive()) {
            notification.setImageDrawable(getResources().getDrawable(R.drawable.death));
            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(Visit.this)
                            .title(getString(R.string.visit_passed, myPet.getName()))
                            .positiveText(R.string.generic_ok).show();
                }
            });
        } else if (myPet.getHappiness() < 30) {
            notification.setImageDrawable(getResources().getDrawable(R.drawable.sad));
            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(Visit.this)
                            .title(getString(R.string.visit_sad, myPet.getName()))
                            .positiveText(R.string.generic_ok).show();
                }
            });
        } else if (myPet.getHappiness() > 80) {
            notification.setImageDrawable(getResources().getDrawable(R.drawable.love));
            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(Visit.this)
                            .title(getString(R.string.visit_happy, myPet.getName()))
                            .positiveText(R.string.generic_ok).show();
                }
            });
        }
        // The remaining checks run only on the step-1 redraw. They share the notification view, so
        // when several apply the last image and listener set win; illness replaces the egg icon.
        if (step == 1) {
            if (myPet.getVitals().eggIsLaid() && myPet.isAlive()) {
                Log.d(TAG, "!! CONGRATULATIONS !!");
                Log.d(TAG, myPet.getVitals().eggIsLaid() + "," + myPet.getVitals().hasEggBeenConceived() + myPet.getVitals().getEggConception());
                final ImageView egg = ((ImageView) findViewById(R.id.notification));
                egg.setVisibility(View.VISIBLE);
                // Loads the egg drawable through its android.resource URI.
                Ion.with(egg).load("android.resource://com.raltezo.n.virtualpets/drawable/egg_idle");
                egg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(Visit.this)
                                .title(R.string.visit_egg_laid).content(String.format(
                                        getString(R.string.visit_egg_laid_msg),
                                        myPet.getName())
                        ).positiveText(R.string.generic_yes).negativeText(R.string.generic_no)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // Accepting adds the species to the nursery through Store,
                                        // takes the egg from the vitals, hides and disarms the
                                        // icon, and saves.
                                        Store.addPetToNursery(getApplicationContext(),
                                                getString(myPet.getSpecies().getSpeciesName()));
                                        myPet.getVitals().takeEgg();
                                        egg.setOnClickListener(null);
                                        egg.setVisibility(View.INVISIBLE);
                                        findViewById(R.id.pet_image).setVisibility(View.VISIBLE);
                                        save();
                                    }
                                })
                                .show();
                    }
                });
            }
            // An illness level above 0 on a living pet brings a sad image, a dialog and a pill
            // icon, all leading to medicineUI(). The dialog text changes above 12: level 5 shows
            // visit_ill_msg, level 13 shows visit_ill_dead.
            if (myPet.getVitals().getIllnessLevel() > 0 && myPet.isAlive()) {
                Ion.with((ImageView) findViewById(R.id.pet_image)).load(myPet.getSpecies().getDrawableSad());
                new MaterialDialog.Builder(this)
                        .title(String.format(getString(R.string.visit_ill_alert), myPet.getName()))
                        .content(myPet.getVitals().getIllnessLevel() > 12 ? R.string.visit_ill_dead : R.string.visit_ill_msg)
                        .positiveText(R.string.visit_ill_dispense_medicine)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                medicineUI();
                            }
                        }).show();
                final ImageView bottle = (ImageView) findViewById(R.id.notification);
                bottle.setVisibility(View.VISIBLE);
                bottle.setImageDrawable(getResources().getDrawable(R.drawable.pill));
                bottle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        medicineUI();
                    }
                });
            }
            // A pet that mated is hidden while a randomly chosen away message shows, and is made
            // visible again when that dialog is dismissed; in every other step-1 case the image is
            // made visible right away.
            if (myPet.getVitals().didMate() && myPet.isAlive()) {
                Log.d(TAG, "Pet mated");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Event")
                        .setAction("Pet mated")
                        .setLabel(getString(myPet.getSpecies().getSpeciesName()))
                        .build());
                Ion.with((ImageView) findViewById(R.id.pet_image)).load(myPet.getSpecies().getDrawableHappy());
                    findViewById(R.id.pet_image).setVisibility(View.INVISIBLE);
                new MaterialDialog.Builder(this)
                        .title(String.format(getString(R.string.visit_missing_title), myPet.getName()))
                        .content(String.format(getString((Integer) Magic8Ball.pickRandom(
                                new Object[]{R.string.visit_missing_content, R.string.visit_missing_content2, R.string.visit_missing_content3}
                        )), myPet.getName()))
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    findViewById(R.id.pet_image).setVisibility(View.VISIBLE);
                                }
                            })
                        .show();
            } else {
                findViewById(R.id.pet_image).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * setLocalDispatchPeriod takes seconds, so queued hits go out every 1800 seconds, which is 30
     * minutes. Exception reporting, advertising id collection and automatic activity tracking are
     * switched on, and the screen name is set before the first event.
     */
    public void createAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("Visit");
        // Sent once per activity creation, not on every resume.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("onCreate")
                .setLabel("App opened")
                .build());

    }
}
