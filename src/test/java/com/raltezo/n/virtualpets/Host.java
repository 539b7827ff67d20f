package com.raltezo.n.virtualpets;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.Egg;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: runs the main looper and the services that the app starts. */
public final class Host {
    private Host() {
    }

    /** The value of the object's own field of that name, private or not. */
    public static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static SettingsManager settings() {
        return new SettingsManager(RuntimeEnvironment.getApplication());
    }

    private static android.view.View screen;
    private static android.graphics.Canvas frame;

    /**
     * The display: from now on run() draws the activity's window when it has changed, as
     * the screen would at 60 frames a second (Robolectric itself lays views out but never draws them).
     */
    public static void display(android.app.Activity activity) {
        screen = activity == null ? null : activity.getWindow().getDecorView();
        frame = null;
    }

    /** Draws the screen on a canvas of the window's own size, as the display would. */
    static void draw(android.view.View screen) {
        if (screen.getWidth() == 0)
            return;
        if (frame == null || frame.getWidth() != screen.getWidth() || frame.getHeight() != screen.getHeight())
            frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                    screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        screen.draw(frame);
    }

    /** Runs the main looper for about ms of its time, giving other threads real time too. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (screen != null && screen.isDirty())
                draw(screen);
            if (t % 64 == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    public static void runUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            run(50);
        }
    }

    /** Starts, as Android would, each service that the app asked to start; returns how many. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() {
        int n = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            n++;
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls))
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
                else
                    Robolectric.buildService(cls, intent).create().startCommand(0, n);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return n;
    }

    /** Taps a dialog's button: the newest MaterialDialog's positive (or other) action. */
    public static void tapDialog(com.afollestad.materialdialogs.DialogAction action) {
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(action).performClick();
        run(100);
    }

    public static void confirm() {
        tapDialog(com.afollestad.materialdialogs.DialogAction.POSITIVE);
    }

    /** The newest showing MaterialDialog whose title starts with the text; fails without one. */
    public static com.afollestad.materialdialogs.MaterialDialog dialog(String title) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof com.afollestad.materialdialogs.MaterialDialog && shown.get(i).isShowing()) {
                com.afollestad.materialdialogs.MaterialDialog d = (com.afollestad.materialdialogs.MaterialDialog) shown.get(i);
                android.widget.TextView t = (android.widget.TextView) d.findViewById(com.afollestad.materialdialogs.R.id.title);
                if (t.getText().toString().startsWith(title))
                    return d;
            }
        }
        throw new AssertionError("No dialog titled " + title);
    }

    /** Taps the positive button of the dialog with that title. */
    public static void confirm(String title) {
        dialog(title).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        run(100);
    }

    /** The newest dialog's title and content. */
    public static String dialogText() {
        com.afollestad.materialdialogs.MaterialDialog d =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView title = (android.widget.TextView) d.findViewById(com.afollestad.materialdialogs.R.id.title);
        return title.getText() + "\n" + (d.getContentView() == null ? "" : d.getContentView().getText());
    }

    /** Picks the item at the index of the list dialog with that title. */
    public static void choose(String title, int index) {
        dialog(title).getListView().performItemClick(null, index, index);
        run(100);
    }

    /** The host's media: every sound file plays for half a second. */
    public static void mediaFiles() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** A tap on the child, given to its parent as a finger would give it. */
    public static void tap(android.view.View parent, android.view.View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        run(100);
    }

    /** A long press on the view, as a finger would make it. */
    public static void longPress(android.view.View parent, android.view.View child) {
        int[] at = new int[2];
        child.getLocationInWindow(at);
        int[] p = new int[2];
        parent.getLocationInWindow(p);
        float x = at[0] - p[0] + child.getWidth() / 2f, y = at[1] - p[1] + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        run(1000);
        parent.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        run(100);
    }

    /** True once the cloud save exists in the Play services stand-in. */
    public static boolean cloudSaved() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return new java.io.File(app.getFilesDir(), "snapshots/" + app.getString(R.string.gpg_snapshot)).exists();
    }

    /** An egg of the species picked as the pet, through the app's own Egg. */
    public static Egg giveEgg(PetSpecies species) {
        SettingsManager sm = settings();
        sm.setBoolean(R.string.sm_config, true);
        Egg egg = new Egg(species, sm);
        egg.initialize();
        egg.write(true);
        return egg;
    }

    /** A hatched, named and awake pet of the species. */
    public static Pet givePet(PetSpecies species, String name) {
        giveEgg(species);
        SettingsManager sm = settings();
        Pet pet = new Pet(sm);
        pet.born();
        pet.namePet(name);
        sm.setBoolean(R.string.sm_lamp, true);
        return new Pet(sm);
    }
}
