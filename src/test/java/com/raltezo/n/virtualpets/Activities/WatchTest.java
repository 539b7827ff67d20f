/*
 * Robolectric tests of the watch screens: Home, WearPreferences and the Watchface engine. Each
 * test first seeds the pet and settings through Host helpers, then builds the screen and advances
 * the main looper with run or runUntil. It then checks views, dialogs, toasts, started activities
 * and stored settings. pushed drains the queue of started services, so it is called once before an
 * action to discard older starts and again afterwards to see whether that action sent a settings
 * push.
 */
package com.raltezo.n.virtualpets.Activities;

import android.app.Application;
import android.content.Intent;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.HistoryApi;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Games.MoleWhack;
import com.raltezo.n.virtualpets.MobileActivities.Config;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static com.raltezo.n.virtualpets.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * Its shadow records the activities and services the app starts; pushed and the
     * started-activity checks read them from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets Home up through its full lifecycle, then gives the looper 500 ms so work posted during
     * setup has run before any assertion.
     */
    private Home watch() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        run(500);
        return home;
    }

    private String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** True when the app's listener was started with a settings push since the last call. */
    private boolean pushed() {
        boolean pushed = false;
        Intent i;
        // Consumes every queued start, so a second call right after returns false unless something
        // new was started in between.
        while ((i = shadowOf(app).getNextStartedService()) != null)
            pushed |= "/settings".equals(i.getStringExtra("com.google.android.gms.wearable.DATA_PATH"));
        return pushed;
    }

    @Test
    public void unconfiguredWatchAsksThePhoneToSetUp() {
        Home home = watch();
        // With no pet configured, this button is expected to close the watch screen.
        home.findViewById(R.id.launch_mobile).performClick();
        run(100);
        assertTrue(home.isFinishing());
        // Queued services run first so that an activity they start is recorded before the check.
        runStartedServices();
        assertEquals(Config.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eggShowsItsStepsAndSaysHatchOnMobile() {
        // The stored egg has 7500 steps, while the step history reports 7600 for today. The screen
        // first shows the stored 7500, then updates the setting once its client connects.
        giveEgg(PetSpecies.PUPPY).setCurrentSteps(7500);
        HistoryApi.recordSteps(app, 7600);
        settings().setBoolean(R.string.sm_wear_disable_animations, true);
        Home home = watch();
        // Without animations the egg is a plain bitmap of its image.
        assertNotNull(((android.graphics.drawable.BitmapDrawable) ((ImageView) home.findViewById(R.id.idle_animation)).getDrawable()).getBitmap());
        assertEquals("Puppy egg", text(home, R.id.pet_name));
        assertEquals("7500 steps", text(home, R.id.pet_age));
        assertEquals("0 hours", text(home, R.id.pet_sex));
        // Today's steps come in when the client connects.
        runUntil(() -> settings().getString(R.string.sm_pet_egg_steps_list).equals("7600"));
        home.findViewById(R.id.idle_animation).performClick();
        // The dialog title is "Egg" and its content is the egg_hatcher_100 string, joined by a
        // newline in dialogText.
        assertEquals("Egg\n" + app.getString(R.string.egg_hatcher_100), dialogText());
        home.findViewById(R.id.notification).performClick();
        // Confirming the notification dialog toasts that hatching happens on the phone and closes
        // the watch screen.
        confirm("Egg!");
        assertEquals("Hatch on mobile", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void petIsFedCleanedPutToSleepAndPlayedWith() {
        givePet(PetSpecies.PUPPY, "Rex");
        // Fed four hours ago and not cleaned since: the pet needs cleaning.
        settings().setString(R.string.sm_pet_fed, "" + (System.currentTimeMillis() - 4 * 3600 * 1000L));
        Home home = watch();
        assertEquals("Rex", text(home, R.id.pet_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.pet_graphs).getVisibility());
        // Discards services started during setup so the next pushed() sees only the cleaning.
        pushed();

        // The current client is kept so the test can check it is disconnected after the redraw.
        GoogleApiClient before = (GoogleApiClient) field(home, "gapi");
        home.findViewById(R.id.notification).performClick();
        confirm("Clean pet?");
        assertEquals(1, new CommaArray(settings().getString(R.string.sm_pet_cleaned)).size());
        assertTrue(pushed());
        // The redrawn screen connects a new client in place of the last one.
        assertFalse(before.isConnected());

        home.findViewById(R.id.health).performClick();
        confirm("Feed Pet?");
        // The fed list starts with the one timestamp written above, so the first feed makes two
        // entries.
        assertEquals(2, new CommaArray(settings().getString(R.string.sm_pet_fed)).size());
        home.findViewById(R.id.health).performClick();
        confirm("Feed Pet?");
        // A second feed is refused with "Rex is full", and the count stays at two.
        dialog("Rex is full");
        assertEquals(2, new CommaArray(settings().getString(R.string.sm_pet_fed)).size());

        home.findViewById(R.id.happiness).performClick();
        confirm("Play Mole Whack?");
        assertEquals(MoleWhack.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With this flag set, the happiness button offers a list of games instead of going
        // straight to Mole Whack; entry 2 opens Flappy.
        settings().setBoolean(R.string.sm_debug_secret, true);
        home.findViewById(R.id.happiness).performClick();
        choose("Play a Game?", 2);
        assertEquals(com.raltezo.n.virtualpets.Games.Flappy.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Clears earlier pushes so the check below belongs to the lamp toggle alone.
        pushed();
        home.findViewById(R.id.lamp).performClick();
        confirm("Toggle Lamp");
        // givePet left the lamp on, so one toggle turns it off. This hides the graphs and logs one
        // sleep cycle.
        assertFalse(settings().getBoolean(R.string.sm_lamp));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.pet_graphs).getVisibility());
        assertEquals(1, new CommaArray(settings().getString(R.string.sm_pet_sleep_cycles)).size());
        assertTrue(pushed());
    }

    @Test
    public void swipeMenuOpensSettingsCreditsAndVersion() {
        givePet(PetSpecies.PUPPY, "Rex");
        Home home = watch();
        long t = android.os.SystemClock.uptimeMillis();
        // A single move event starts at x 200. Its batched history steps to 190, 180 and 170, 10
        // ms apart, which makes a 30 px leftward swipe. The same event opens the menu each time.
        MotionEvent swipe = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 100, 0);
        for (int x = 190; x >= 170; x -= 10)
            swipe.addBatch(t += 10, x, 100, 1, 1, 0);
        home.findViewById(R.id.watch_view_stub).dispatchTouchEvent(swipe);
        choose("More...", 0);
        assertEquals(WearPreferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.watch_view_stub).dispatchTouchEvent(swipe);
        choose("More...", 1);
        // Entry 1 of the menu shows the credits, and their content includes the first backer name.
        assertTrue(dialogText().contains(app.getResources().getStringArray(R.array.credit_backers)[0]));
        home.findViewById(R.id.watch_view_stub).dispatchTouchEvent(swipe);
        choose("More...", 2);
        assertEquals("Build 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchPreferencesWriteAndPush() {
        // The controller is kept so the screen can be paused at the end.
        org.robolectric.android.controller.ActivityController<WearPreferences> screen = Robolectric.buildActivity(WearPreferences.class).setup();
        WearPreferences prefs = screen.get();
        run(300);
        pushed();
        // One click each must turn all three settings on and send a push.
        prefs.findViewById(R.id.pref_sound).performClick();
        prefs.findViewById(R.id.pref_music).performClick();
        prefs.findViewById(R.id.pref_animation).performClick();
        assertTrue(settings().getBoolean(R.string.sm_enable_sound_wear));
        assertTrue(settings().getBoolean(R.string.sm_enable_music_wear));
        assertTrue(settings().getBoolean(R.string.sm_wear_disable_animations));
        assertTrue(pushed());
        screen.pause();
        // Pausing the preferences screen must disconnect its client.
        assertFalse(((GoogleApiClient) field(prefs, "gapi")).isConnected());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void watchFaceDrawsThePetAndOpensHomeOnATap() throws Exception {
        givePet(PetSpecies.FISH, "Bubbles");
        Watchface face = Robolectric.buildService(Watchface.class).create().get();
        // Nothing in the test drives the engine, so it is created and invalidated by hand, and the
        // looper runs the redraw.
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        engine.onCreate(null);
        engine.invalidate();
        run(100);
        WatchViewStub layout = (WatchViewStub) field(engine, "layout");
        // In interactive mode the name line shows the time with seconds.
        assertTrue(((TextView) layout.findViewById(R.id.pet_name)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, layout.findViewById(R.id.frame).getVisibility());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.pet_graphs).getVisibility());

        engine.onAmbientModeChanged(true);
        run(100);
        // Ambient mode drops the seconds and swaps the pet for its outline drawable.
        assertTrue(((TextView) layout.findViewById(R.id.pet_name)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(R.drawable.fish_outline,
                shadowOf(((ImageView) layout.findViewById(R.id.idle_animation)).getDrawable()).getCreatedFromResId());

        // A plain tap anywhere on the face opens Home.
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 10, 10, 0);
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A destroyed engine stops redrawing and hears no more time-zone changes.
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        // The handler must hold no message with what 0 once the engine is destroyed.
        assertFalse(((android.os.Handler) field(engine, "mUpdateTimeHandler")).hasMessages(0));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)).isEmpty());
    }
}
