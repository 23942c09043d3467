/*
 * Gives each test a fresh test backend and ways to wait on the app. start() closes any earlier
 * backend, starts a new one, points the app at it through the mith.server system property and
 * registers the Firebase init provider. stop() first drains the app's outstanding requests and
 * only then closes the backend. until() and settle() pump the main looper with short sleeps so
 * that callbacks from background requests run. post(), volunteer() and next() let tests read
 * server state, get an id and follow started activities.
 */
package com.selsaria.heng.mith3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.firebase.provider.FirebaseInitProvider;
import com.selsaria.heng.mith3.backend.BackendServer;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.RemoteClient;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' part of the phone: the backend stand-in the app is pointed at (mith.server), the
 * content providers a phone creates at app start, and the main looper run while the app's
 * requests are under way. As a rule (`@Rule public final Host host = new Host();`) it starts before
 * each test and stops after it.
 */
public final class Host extends ExternalResource {

    /**
     * Shared by every test in the JVM. It is null between stop() and the next start(), when post()
     * cannot reach a server.
     */
    public static BackendServer backend;

    /** A fresh backend stand-in for each test, and the app pointed at it. */
    public static BackendServer start() {
        // Stopping first drains and closes whatever backend a previous test or a direct call left
        // running.
        stop();
        backend = BackendServer.start(0);
        System.setProperty("mith.server", backend.url());
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.selsaria.heng.mith3.firebaseinitprovider");
        return backend;
    }

    @Override
    protected void before() {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Lets the app's requests still under way come back (RemoteClient answers in order), then stops the backend. */
    public static void stop() {
        // A one-element array, so that the anonymous callback can set a flag the lambda below
        // reads.
        final boolean[] done = {false};
        // Because RemoteClient answers in order, this callback comes only after every earlier
        // request's callback. Success and failure both end the wait, whatever answers at that
        // address.
        RemoteClient.post(RuntimeEnvironment.getApplication(), "http://127.0.0.1/drain", null, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                done[0] = true;
            }

            @Override
            public void failure(String errorBody) {
                done[0] = true;
            }
        });
        until(() -> done[0]);
        // Null before the first start() and after an earlier stop(), so a second stop() only
        // drains.
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before the check runs callbacks already queued, so a condition they satisfy
            // returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 15 s");
            }
            // The pause gives background threads, such as the HTTP requests, time to post their
            // results.
            sleep(20);
        }
    }

    /** Runs the main looper for a while, so that requests under way can come back. */
    public static void settle(long millis) {
        // Unlike until(), this always waits the full time. The final idle runs anything posted
        // during the last sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A form POST (UTF-8) straight to the backend stand-in's web API `name`; its JSON reply. */
    public static JSONObject post(String name, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            // Arguments come in key, value pairs: post("X", "p", "1", "VolunteersId", "1001")
            // sends p=1&VolunteersId=1001. An odd count makes keyValues[i + 1] throw, and that
            // exception is wrapped below.
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/webapi/" + name).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            // A non-200 reply fails the test with an AssertionError, which is an Error and so is
            // not wrapped by the catch.
            assertEquals(200, c.getResponseCode());
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // I/O and JSON errors come out unchecked, and so does the NullPointerException raised
            // when no backend is running.
            throw new RuntimeException(e);
        }
    }

    /** A new user's anonymous id, got as the app gets it on the home screen. */
    public static String volunteer() {
        HomePageAct home = Robolectric.buildActivity(HomePageAct.class).setup().get();
        // The home screen stores the id itself, so this waits for it instead of reading at once.
        until(() -> AppUtils.getSP(home, "volunteers_id").length() > 0);
        return AppUtils.getSP(home, "volunteers_id");
    }

    /** The activity that `from` started last, created and resumed as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the started queue, so a second call for the same start finds
        // none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, and the new activity receives the started intent
        // with its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
