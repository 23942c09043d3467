/*
 * Starts AppStart from the app's real launcher intent under Robolectric, moves the main looper's
 * clock to either side of one second, and checks that the next screen starts only then, with the
 * launch extras carried over, and that the splash finishes.
 */
package com.selsaria.heng.mith3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomePageAfterOneSecondWithItsExtras() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selsaria.heng.mith3");
        // An extra on the launch intent; its arrival on the next intent shows that AppStart copies
        // it across.
        launch.putExtra("link", "https://shop.example/news");
        // setup drives the activity through create, start and resume, so any delayed start has
        // already been posted.
        ActivityController<AppStart> controller = Robolectric.buildActivity(AppStart.class, launch).setup();
        AppStart splash = controller.get();

        // At 900 ms nothing has started and the splash is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 100 ms brings the clock to 1000 ms, by which point the delayed start must have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen must be HomePageAct, carrying the link extra unchanged.
        assertEquals(HomePageAct.class.getName(), next.getComponent().getClassName());
        assertEquals("https://shop.example/news", next.getStringExtra("link"));
        assertTrue(splash.isFinishing());
    }
}
