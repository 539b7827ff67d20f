package com.raltezo.n.virtualpets;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void phoneHome() {
        Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
    @Test
    public void watchHome() {
        Robolectric.buildActivity(com.raltezo.n.virtualpets.Activities.Home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
