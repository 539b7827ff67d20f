/*
 * A Robolectric test that launches one program chosen by the "program" system property. For
 * "watchface" it builds the Watchface service and calls its engine's callbacks by hand. It reads
 * the engine's private layout to print texts and lays the engine's surface over black. Any other
 * value launches an activity, either the watch Home in Activities or the Home in this package. For
 * "phone" it first points the store URL at a local StoreServer and binds the billing intent to
 * BillingStandInService. Every path shares idle(), printTexts() and save().
 */
package com.raltezo.n.virtualpets;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingStandInService;
import com.raltezo.n.virtualpets.Activities.Watchface;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import storeserver.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one program as Android would, with Robolectric as the host: -Dprogram=phone (the phone
 * app's launcher), watch (the watch app's home) or watchface. It runs the main looper, prints the
 * texts on the screen and writes the screen to target/PROGRAM.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // With the property unset this is "phone". A value other than the three named ones still
        // launches this package's Home, but with no store or billing set up, and writes
        // target/VALUE.png.
        String program = System.getProperty("program", "phone");
        View screen;
        if (program.equals("watchface")) {
            Watchface service = Robolectric.buildService(Watchface.class).create().get();
            CanvasWatchFaceService.Engine engine = service.onCreateEngine();
            // A built service does not drive its engine, so the test calls onCreate and then makes
            // the engine visible, in that order.
            engine.onCreate(null);
            engine.onVisibilityChanged(true);
            // There is no view to pass here, so idle only runs the looper and lets frames posted
            // by the engine draw onto its surface.
            idle(null);
            // Reflection ties this to the engine's field name "layout". Renaming it throws
            // NoSuchFieldException, and a field that is not a WatchViewStub fails the cast.
            Field layout = engine.getClass().getDeclaredField("layout");
            layout.setAccessible(true);
            printTexts((WatchViewStub) layout.get(engine));
            // The watch's screen is black behind the face.
            Bitmap face = Bitmap.createBitmap(engine.getSurfaceBitmap().getWidth(), engine.getSurfaceBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(face);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(engine.getSurfaceBitmap(), 0, 0, null);
            save(face, program);
            return;
        }
        Class<? extends Activity> start = program.equals("watch")
                ? com.raltezo.n.virtualpets.Activities.Home.class : Home.class;
        if (program.equals("phone")) {
            // The store's server and the Play Store's billing service, as stand-ins on this machine.
            StoreServer server = new StoreServer(0, new HashMap<String, String>());
            // The URL must be stored before the activity is built, so that the app sees the local
            // server's port from its start.
            new SettingsManager(RuntimeEnvironment.getApplication()).setString(R.string.sm_store_url,
                    "http://127.0.0.1:" + server.getPort() + "/");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", BillingStandInService.class.getName()),
                    Robolectric.buildService(BillingStandInService.class).create().get().onBind(null));
        }
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(start).setup().get();
        screen = activity.getWindow().getDecorView();
        idle(screen);
        printTexts(screen);
        // The size comes from layout done while idling. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        save(bitmap, program);
    }

    /**
     * Runs the main looper for three seconds, giving image loads on other threads real time too,
     * and draws the screen each tenth of a second as a display would.
     */
    private static void idle(View screen) throws InterruptedException {
        // 30 steps of 100 ms each give three seconds of looper time and about three seconds of
        // real time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (screen != null)
                Host.draw(screen);
            // The real sleep lets work on other threads progress, because idleFor only advances
            // the main looper's clock.
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so its children are never printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Texts come out depth-first in child order, one per line, and empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    private static void save(Bitmap bitmap, String program) throws Exception {
        // This is relative to the working directory, so a missing target folder makes the stream
        // throw FileNotFoundException.
        String file = "target/" + program + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
