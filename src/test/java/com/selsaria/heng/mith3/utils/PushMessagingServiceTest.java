/*
 * Checks that the app sends its messaging token, together with the current volunteer id, to the
 * backend's Push_Token endpoint, and that it sends nothing when it has no token. Before each test,
 * setUp empties the messaging topic set and starts a local HTTP relay on a free port. The relay
 * forwards every request to Host.backend, hands the reply back, and records each Push_Token form
 * and reply in pushes. The first test drives HomePageAct through start, a pause and resume, and a
 * drawer click in MessageCenterAct, and checks each push with assertKept. The second test blanks
 * the stored token and expects no push.
 */
package com.selsaria.heng.mith3.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selsaria.heng.mith3.HomePageAct;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.dressing.MessageCenterAct;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    /** The Push_Token requests that reached the backend stand-in: the form sent, and the server's reply. */
    private final List<String[]> pushes = Collections.synchronizedList(new ArrayList<String[]>());
    private HttpServer wire;
    private Context app;

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Empties the shared instance's topic set, so any topic found later was subscribed during
        // this test.
        topics().clear();
        // The wire between the app and the backend stand-in: each request goes on unchanged and the
        // server's reply comes back unchanged; Push_Token ones are noted on the way.
        final String backend = Host.backend.url();
        // Port 0 lets the system pick a free port, which is read back below for the property.
        wire = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        wire.createContext("/", ex -> {
            byte[] form = ex.getRequestBody().readAllBytes();
            HttpURLConnection server = (HttpURLConnection) new URL(backend + ex.getRequestURI()).openConnection();
            // Writing a body makes HttpURLConnection send a POST that carries the app's form
            // unchanged.
            server.setDoOutput(true);
            server.getOutputStream().write(form);
            byte[] reply = server.getInputStream().readAllBytes();
            // getPath leaves out any query string, so only the path decides what is recorded.
            if (ex.getRequestURI().getPath().equals("/webapi/Push_Token")) {
                pushes.add(new String[] {new String(form, UTF_8), new String(reply, UTF_8)});
            }
            // An empty reply gives length 0, which HttpServer takes as a chunked body; writing
            // nothing then ends it.
            ex.sendResponseHeaders(server.getResponseCode(), reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        wire.start();
        System.setProperty("mith.server", "http://127.0.0.1:" + wire.getAddress().getPort());
    }

    @After
    public void tearDown() {
        wire.stop(0);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws Exception {
        Field field = FirebaseMessaging.class.getDeclaredField("topics");
        field.setAccessible(true);
        return (Set<String>) field.get(FirebaseMessaging.getInstance());
    }

    /** The request carried the token and the volunteer id, and the server kept them (Success). */
    private void assertKept(int push, String token, String volunteerId) throws Exception {
        // The whole form is decoded before the split, so Token=a%3Ab&VolunteersId=7 becomes the
        // entries Token=a:b and VolunteersId=7.
        List<String> form = Arrays.asList(URLDecoder.decode(pushes.get(push)[0], "UTF-8").split("&"));
        assertTrue(form.contains("Token=" + token));
        assertTrue(form.contains("VolunteersId=" + volunteerId));
        // getBoolean throws JSONException when the reply has no Success key.
        assertTrue(new JSONObject(pushes.get(push)[1]).getBoolean("Success"));
    }

    @Test
    public void theTokenIsSentWithTheVolunteerIdOnEachHomeResumeAndAfterSignOut() throws Exception {
        ActivityController<HomePageAct> home = Robolectric.buildActivity(HomePageAct.class).setup();
        Host.until(() -> AppUtils.getSP(app, "volunteers_id").length() > 0);
        String token = AppUtils.getPreferenceValue(AppUtils.REG_ID, app);
        String id = AppUtils.getSP(app, "volunteers_id");
        assertTrue(token.length() > 0);
        assertTrue(topics().contains("mith97"));
        // The token came at app start and the first resume before the volunteer id: nothing sent.
        Host.settle(300);
        assertEquals(0, pushes.size());

        // Cleared again, so the check after the resume shows that the resume subscribed anew.
        topics().clear();
        home.pause().resume();
        Host.until(() -> pushes.size() == 1);
        assertKept(0, token, id);
        assertTrue(topics().contains("mith97"));

        MessageCenterAct centre = Robolectric.buildActivity(MessageCenterAct.class).setup().get();
        final ListView menu = centre.findViewById(R.id.left_drawer);
        Host.until(() -> menu.getAdapter() != null);
        // Drawer position 9; the checks below show that this click changes the volunteer id and
        // sends the token again.
        menu.performItemClick(null, 9, 9);
        Host.until(() -> pushes.size() == 2);
        String signedOut = AppUtils.getSP(app, "volunteers_id");
        assertNotEquals(id, signedOut);
        assertKept(1, token, signedOut);
    }

    @Test
    public void withoutATokenNothingIsSent() {
        ActivityController<HomePageAct> home = Robolectric.buildActivity(HomePageAct.class).setup();
        Host.until(() -> AppUtils.getSP(app, "volunteers_id").length() > 0);
        // A phone whose messaging service has handed over no token.
        AppUtils.setPreferenceValue(AppUtils.REG_ID, "", app);
        home.pause().resume();
        // There is no push to wait for, so the count is read after Host.settle.
        Host.settle(500);
        assertEquals(0, pushes.size());
    }
}
