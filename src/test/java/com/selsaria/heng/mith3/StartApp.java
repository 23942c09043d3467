/*
 * Runs the app from its launcher intent through the splash, home and main choice screens, and
 * prints each screen's visible views that carry app ids. On the way it checks that the main
 * choice's two buttons appear. A backend is started in the test JVM only when mith.server is
 * unset. Otherwise only the Firebase provider is registered, and the app talks to the given
 * server. There is no Host rule, so nothing is drained or stopped afterwards.
 */
package com.selsaria.heng.mith3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.firebase.provider.FirebaseInitProvider;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the app in its host, launched as a phone launches it (AppStart),
 * against the backend given with -Dmith.server (or one of its own when none is given); it walks
 * from the splash through the home carousel to the main choice and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        // Host.start() also sets mith.server, so the line printed below names the backend in use
        // either way.
        if (System.getProperty("mith.server") == null) {
            Host.start();
        } else {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.selsaria.heng.mith3.firebaseinitprovider");
        }
        System.out.println("backend: " + System.getProperty("mith.server"));
        // Built from the package manager as a launcher would build it, so AppStart gets the intent
        // a phone's home screen sends.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppStart splash = Robolectric.buildActivity(AppStart.class, launch).setup().get();
        print(splash);
        // Moves the looper clock one second ahead so that the splash's delayed step runs and
        // starts the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final HomePageAct home = Host.next(splash, HomePageAct.class);
        Host.until(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null);
        print(home);
        home.findViewById(R.id.enter).performClick();

        final MainChooseAct main = Host.next(home, MainChooseAct.class);
        Host.until(() -> main.findViewById(R.id.btn_dressing).getVisibility() == View.VISIBLE);
        print(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_catalog).getVisibility());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree, so nothing below it prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own resource package (top byte 0x7f) are printed. Framework and
        // unset ids are skipped, but their children are still walked.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String pages = view instanceof ViewPager && ((ViewPager) view).getAdapter() != null
                    ? " pages=" + ((ViewPager) view).getAdapter().getCount() : "";
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + text + pages);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so the output is a flat list in tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
