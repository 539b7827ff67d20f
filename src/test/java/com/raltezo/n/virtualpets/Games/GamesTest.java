/*
 * Robolectric tests that play each mini game to game over, with native graphics so the views
 * really draw. Before each test, a pet named Rex exists and sound is on; display(game) makes
 * Host.run draw that activity's window, and the After method clears it. Checks read the shadow of
 * the SoundPoolManager pool for played sounds, the pet's games list, the leaderboard score and
 * achievements, and whether Play Again restarts the same screen. Lifecycle checks confirm a
 * stopped and restarted game plays again, and fixed sizes confirm how Flappy pipes stack.
 */
package com.raltezo.n.virtualpets.Games;

import android.app.Application;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.StandInState;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;


import static com.raltezo.n.virtualpets.Host.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void petWithSoundOn() {
        // Every media source reports a 500 ms length, so players can finish their playback.
        mediaFiles();
        givePet(PetSpecies.PUPPY, "Rex");
        settings().setBoolean(R.string.sm_enable_sound, true);
    }

    @org.junit.After
    public void screenOff() {
        // Clears Host's static screen so a later test's run does not keep drawing this finished
        // activity.
        display(null);
    }

    private boolean played(int rawId) throws Exception {
        // Reads the private pool of the shared SoundPoolManager; its shadow records which raw
        // resources were played.
        SoundPool pool = (SoundPool) field(com.selratix.utils.SoundPoolManager.getInstance(), "soundPool");
        ShadowSoundPool shadow = Shadow.extract(pool);
        return shadow.wasResourcePlayed(rawId);
    }

    /** After game over: the play is on the pet, the score on its board, and the dialog says it. */
    private void assertGameOver(int leaderboard, long score) {
        // Services queue the score; they are run and given 300 ms before the board is read. A
        // value of -1 means nothing was submitted.
        dialog("Game Over");
        assertEquals(1, new CommaArray(settings().getString(R.string.sm_pet_games)).size());
        runStartedServices();
        run(300);
        assertEquals(score, StandInState.of(app).getLong("leaderboard_" + app.getString(leaderboard), -1));
    }

    /** Play Again starts a new round's screen in place of the finished one. */
    private void playsAgain(android.app.Activity game) {
        // The positive action of the Game Over dialog is Play Again.
        confirm("Game Over");
        assertEquals(game.getClass().getName(), org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    private boolean unlocked(int achievement) {
        // Reads false when the achievement was never unlocked.
        return StandInState.of(app).getBoolean("achievement_unlocked_" + app.getString(achievement), false);
    }

    @Test
    public void moleWhack() throws Exception {
        MoleWhack game = Robolectric.buildActivity(MoleWhack.class).setup().get();
        display(game);
        int[] moles = {R.id.mole1, R.id.mole2, R.id.mole3};
        int hits = 0;
        // Each mole that shows is tapped at once, until 100 points.
        for (int step = 0; ((int[]) field(game, "points"))[0] < 100; step++) {
            assertTrue("too slow to score", step < 2000);
            run(100);
            for (int mole : moles)
                if (game.findViewById(mole).getVisibility() == View.VISIBLE && (boolean) field(game, "canHit")) {
                    game.findViewById(mole).performClick();
                    hits++;
                    // Whacked, it no longer counts as missed while it slides out.
                    assertFalse(game.wasMoleMissed());
                }
        }
        assertTrue(played(R.raw.whack2));
        assertEquals(hits + " moles", ((int[]) field(game, "molesWhacked"))[0] + " moles");
        // The points are read here and expected unchanged as the score once the strikes run out.
        int points = ((int[]) field(game, "points"))[0];
        // Missed moles cost the three strikes.
        runUntil(() -> ((int[]) field(game, "strikes"))[0] == 0);
        assertTrue(played(R.raw.fall_death2));
        assertTrue(dialogText().contains("Rex whacked " + hits + " moles!"));
        assertGameOver(R.string.gpg_leaderboard_mole, points);
        assertTrue(unlocked(R.string.gpg_achievement_bronze_mole));
        playsAgain(game);
    }

    @Test
    public void carrotFind() throws Exception {
        CarrotFind game = Robolectric.buildActivity(CarrotFind.class).setup().get();
        display(game);
        // Gives the stones 12 s to be shown and shuffled before the question dialog.
        run(12000);
        choose("Where's the carrot?", carrotAt(game));
        // A right answer scores 20 points and plays the chime.
        assertEquals("20 PTS", ((TextView) game.findViewById(R.id.points)).getText());
        assertTrue(played(R.raw.chime));
        for (int strike = 0; strike < 3; strike++) {
            // dialog() throws until the question shows again, so the AssertionError is read as
            // "not yet".
            runUntil(() -> {
                try {
                    dialog("Where's the carrot?");
                    return true;
                } catch (AssertionError e) {
                    return false;
                }
            });
            // Picks the next slot, never the carrot's: a carrot at 2 gets a pick of 0. Three wrong
            // picks end the game with the score still 20.
            choose("Where's the carrot?", (carrotAt(game) + 1) % 3);
        }
        assertTrue(played(R.raw.fall_death2));
        assertGameOver(R.string.gpg_leaderboard_carrot, 20);
        playsAgain(game);
    }

    /** The slot that the carrot's stone stands on, as the player saw it. */
    private int carrotAt(CarrotFind game) throws Exception {
        // The stones finish moving while the question shows.
        run(1000);
        CarrotFindView view = (CarrotFindView) game.findViewById(R.id.game);
        int[] px = (int[]) field(view, "px");
        for (int i = 0; i < 3; i++)
            if (Math.abs((int) field(view, "cpos") - px[i]) <= 12)
                return i;
        throw new AssertionError("The carrot is between stones");
    }

    @Test
    public void flappy() throws Exception {
        Flappy game = Robolectric.buildActivity(Flappy.class).setup().get();
        display(game);
        FlappyView bird = (FlappyView) game.findViewById(R.id.game);
        run(500);
        // A tap must make velocity negative within 300 ms; a negative velocity is a lift.
        bird.performClick();
        run(300);
        assertTrue((double) field(bird, "velocity") < 0);
        // Falling again, a flap through tap() lifts the bird too.
        runUntil(() -> (double) field(bird, "velocity") > 0);
        bird.tap();
        run(300);
        assertTrue((double) field(bird, "velocity") < 0);
        // With no more flaps, the bird must end the round on its own.
        runUntil(() -> !(boolean) field(game, "isPlaying"));
        assertTrue(played(R.raw.fall_death2));
        assertGameOver(R.string.gpg_leaderboard_flapping_bird, ((int[]) field(game, "points"))[0]);
        playsAgain(game);
    }

    @Test
    public void swimmer() throws Exception {
        Swimmer game = Robolectric.buildActivity(Swimmer.class).setup().get();
        display(game);
        SwimmerView fish = (SwimmerView) game.findViewById(R.id.game);
        run(500);
        int before = (int) field(fish, "height");
        // A click must lower the height field within 200 ms.
        fish.performClick();
        run(200);
        assertTrue((int) field(fish, "height") < before);
        runUntil(() -> !(boolean) field(game, "isPlaying"));
        assertTrue(played(R.raw.fall_death2));
        assertGameOver(R.string.gpg_leaderboard_swimmer, ((int[]) field(game, "points"))[0]);
        playsAgain(game);
    }

    @Test
    public void gamesPlayAgainWhenTheScreenComesBack() throws Exception {
        // For each game, after pausing, stopping, restarting and resuming, isPlaying must be true
        // again.
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(
                Flappy.class, Swimmer.class, CarrotFind.class, MoleWhack.class, WeSpy.class)) {
            org.robolectric.android.controller.ActivityController<? extends android.app.Activity> game =
                    Robolectric.buildActivity(screen).setup();
            display(game.get());
            run(500);
            game.pause().stop();
            // No tick of the stopped round is left to run.
            if (game.get() instanceof MoleWhack)
                assertFalse(((android.os.Handler) field(game.get(), "h")).hasMessages(0));
            game.restart().resume();
            run(500);
            assertTrue(screen.getSimpleName(), (boolean) field(game.get(), "isPlaying"));
            // Each game is destroyed before the next one is built.
            game.pause().stop().destroy();
        }
    }

    @Test
    public void pipesStackTheirCapAndBody() {
        android.view.ViewGroup bottom = (android.view.ViewGroup) new FlappyPipe(app, FlappyPipe.COLOR_GREEN, false, 200).getView();
        // The cap is 144 px and the body takes the given 200. In a bottom pipe the cap comes first
        // (0 to 144), then the body (144 to 344).
        assertEquals(144, bottom.getChildAt(0).getBottom());
        assertEquals(144, bottom.getChildAt(1).getTop());
        assertEquals(344, bottom.getChildAt(1).getBottom());
        // A top pipe shows its body above the cap, which faces the gap.
        android.view.ViewGroup top = (android.view.ViewGroup) new FlappyPipe(app, FlappyPipe.COLOR_GREEN, true, 200).getView();
        // In a top pipe, child 0 is the 200 px body and child 1 is the cap, from 200 to 344.
        assertEquals(200, top.getChildAt(0).getBottom());
        assertEquals(200, top.getChildAt(1).getTop());
        assertEquals(344, top.getChildAt(1).getBottom());
    }

    /**
     * A down and an up at the same point, 20 ms apart, followed by 100 ms of looper time so the
     * tap is handled.
     */
    private void touch(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        run(100);
    }

    @Test
    public void weSpy() throws Exception {
        WeSpy game = Robolectric.buildActivity(WeSpy.class).setup().get();
        display(game);
        WeSpyView scene = (WeSpyView) game.findViewById(R.id.game);
        run(500);
        String item = scene.getHiddenItem();
        // The prompt names the item that getHiddenItem reports.
        assertEquals("I spy a " + item, ((TextView) game.findViewById(R.id.prompt)).getText());
        HiddenItem hidden = (HiddenItem) field(scene, "hiddenItem");
        run(1500);
        // Taps 64 px right of and below the item's stored position.
        touch(scene, hidden.getX_pos() + 64, hidden.getY_pos() + 64);
        assertEquals("1 FOUND", ((TextView) game.findViewById(R.id.points)).getText());
        assertTrue(played(R.raw.chime));
        // A find replaces the item with a new object.
        assertNotSame(hidden, field(scene, "hiddenItem"));
        run(500);
        for (int miss = 0; miss < 3; miss++) {
            HiddenItem next = (HiddenItem) field(scene, "hiddenItem");
            // Taps 5 px from the far side on each axis. An item at x 300 and y 50 gets a tap at 5
            // and at the height minus 5. Three such misses end the game.
            touch(scene, next.getX_pos() > 200 ? 5 : scene.getWidth() - 5, next.getY_pos() > 200 ? 5 : scene.getHeight() - 5);
        }
        assertTrue(played(R.raw.fall_death2));
        dialog("Game Over");
        runStartedServices();
        run(300);
        // The score is the time per fruit found, ranked lower is better: this quick find is bronze.
        long score = StandInState.of(app).getLong("leaderboard_" + app.getString(R.string.gpg_leaderboard_wespy), -1);
        assertTrue(score > 0 && score < 4500);
        // The dialog repeats the found count and the same per-fruit time that went to the board.
        assertTrue(dialogText().contains("Rex found 1 fruit, " + score + " ms each."));
        assertTrue(unlocked(R.string.gpg_achievement_bronze_soursop));
        assertEquals(1, new CommaArray(settings().getString(R.string.sm_pet_games)).size());
    }
}
