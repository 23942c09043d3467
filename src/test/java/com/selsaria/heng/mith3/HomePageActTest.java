/*
 * Checks the home screen's first-launch work in Robolectric against the test backend the Host rule
 * starts. open() builds and resumes the activity, then runs the main looper until both the
 * carousel and the volunteer id are in place. The tests then read shared preferences and the
 * intents the screen started.
 */
package com.selsaria.heng.mith3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import com.selsaria.heng.mith3.utils.AppUtils;
import java.util.TimerTask;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomePageActTest {

    @Rule
    public final Host host = new Host();

    private HomePageAct open(Intent intent) {
        final HomePageAct home = Robolectric.buildActivity(HomePageAct.class, intent).setup().get();
        // Waiting on both keeps a test from reading an empty pager or an empty id. The id counts
        // as present only once its string is non-empty.
        Host.until(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null
                && AppUtils.getSP(home, "volunteers_id").length() > 0);
        return home;
    }

    @Test
    public void firstLaunchGetsAVolunteerIdAndTheCarouselThenEnterOpensTheMainChoice() {
        HomePageAct home = open(new Intent());
        String id = AppUtils.getSP(home, "volunteers_id");
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.indicator)).getChildCount());

        home.findViewById(R.id.enter).performClick();
        // Host.next takes the started intent off the queue and fails unless it names
        // MainChooseAct.
        Host.next(home, MainChooseAct.class);
        assertTrue(home.isFinishing());

        // The next launch keeps the stored id and asks for none.
        HomePageAct again = open(new Intent());
        // Lets any request from the second launch come back before the ids are compared, so a
        // replaced id would show.
        Host.settle(300);
        assertEquals(id, AppUtils.getSP(again, "volunteers_id"));
    }

    @Test
    public void theCarouselTimerStopsWithTheScreen() {
        ActivityController<HomePageAct> controller = Robolectric.buildActivity(HomePageAct.class).setup();
        HomePageAct home = controller.get();
        Host.until(() -> home.timer != null);
        controller.pause().stop().destroy();
        // Scheduling on a cancelled timer throws IllegalStateException, so this passes only if the
        // pause, stop and destroy path cancelled it.
        assertThrows(IllegalStateException.class, () -> home.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void onlyAnHttpLinkExtraIsOpened() {
        HomePageAct home = open(new Intent().putExtra("link", "http://shop.example/sale"));
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://shop.example/sale"), view.getData());
        assertEquals("com.android.chrome", view.getPackage());

        HomePageAct other = open(new Intent().putExtra("link", "market://details?id=x"));
        // A link with another scheme, here market:, starts nothing.
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
