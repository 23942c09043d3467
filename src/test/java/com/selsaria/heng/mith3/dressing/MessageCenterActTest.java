/*
 * Checks MessageCenterAct as reached by signing in on LoginAct: its drawer header shows the
 * member's stored name and picture, each row opens its member screen, and the sign-out row swaps
 * in a new anonymous id. Each test starts from the volunteer id Host.volunteer gives, signs in
 * through the login button and an answered sign-in result, then waits for the drawer list to fill.
 * Sign-out is checked in the stored preferences, in FirebaseAuth and in the backend's token map,
 * which is read by reflection.
 */
package com.selsaria.heng.mith3.dressing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.backend.BackendServer;
import com.selsaria.heng.mith3.login.LoginAct;
import com.selsaria.heng.mith3.utils.AppUtils;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActTest {

    /**
     * Id held before each test; sign-out must replace it with another.
     */
    private String volunteer;

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        volunteer = Host.volunteer();
    }

    /** Signs in with Google on LoginAct (the user confirms on the sign-in screen) and opens the member centre. */
    private static MessageCenterAct signInWithGoogle() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.btn_google_login).performClick();
        // The sign-in screen is answered with RESULT_OK and an empty intent, as when the user
        // confirms.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Host.settle(50);
        return Host.next(login, MessageCenterAct.class);
    }

    private static ListView menu(MessageCenterAct centre) {
        ListView list = centre.findViewById(R.id.left_drawer);
        // Waits until the drawer has an adapter and at least the header row, row 0, is laid out.
        Host.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static ImageView avatar(MessageCenterAct centre) {
        return menu(centre).getChildAt(0).findViewById(R.id.member_avatar);
    }

    @Test
    public void theHeaderShowsTheMembersNameAndPictureAndEachRowOpensItsScreen() throws Exception {
        // The member gave a name and a picture on another device.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The profile is updated on the backend before sign-in, so the header can only show it by
        // fetching it; the Pic value returned is what must end up stored.
        String pic = Host.post("Update_Volunteers", "VolunteersId", volunteer, "RealName", "王小明",
                "Pic", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)).getJSONObject("Volunteer").getString("Pic");

        MessageCenterAct centre = signInWithGoogle();
        ListView list = menu(centre);
        assertEquals("王小明", ((TextView) list.getChildAt(0).findViewById(R.id.member_name)).getText().toString());
        assertEquals(pic, AppUtils.getSP(centre, "volunteers_image"));
        // The avatar first shows the stub and counts as loaded only once a drawable not made from
        // the stub is shown.
        Host.until(() -> avatar(centre).getDrawable() != null
                && shadowOf(avatar(centre).getDrawable()).getCreatedFromResId() != R.mipmap.stub);

        String[] screens = "MemberInfoAct SingleCollectionAct GroupCollectionAct ContactUsAct NewsAct AboutUsAct PrivacyPolicyAct InstructionsAct".split(" ");
        // Rows 1 to 8 open the screens in this order; only row 2 carries action 0, the others
        // none, read back as -1.
        for (int row = 1; row <= screens.length; row++) {
            list.performItemClick(null, row, 0);
            Intent started = shadowOf(centre).getNextStartedActivity();
            assertEquals("com.selsaria.heng.mith3.messageCenter." + screens[row - 1], started.getComponent().getClassName());
            assertEquals(row == 2 ? 0 : -1, started.getIntExtra("action", -1));
        }
    }

    @Test
    public void signOutGetsANewAnonymousIdSignsOutClearsTheIdsAndSendsTheToken() throws Exception {
        MessageCenterAct centre = signInWithGoogle();
        // With no picture or name given for this member, the header keeps the stub and an empty
        // name.
        assertEquals(R.mipmap.stub, shadowOf(avatar(centre).getDrawable()).getCreatedFromResId());
        assertEquals("", ((TextView) menu(centre).getChildAt(0).findViewById(R.id.member_name)).getText().toString());

        // Row 9 signs out; the test waits for its toast.
        menu(centre).performItemClick(null, 9, 0);
        Host.until(() -> "已成功登出".equals(ShadowToast.getTextOfLatestToast()));
        String id = AppUtils.getSP(centre, "volunteers_id");
        // A new non-empty volunteers_id replaces the old one while uid and fbid are emptied.
        assertNotEquals(volunteer, id);
        assertTrue(id.length() > 0);
        assertEquals("", AppUtils.getSP(centre, "uid"));
        assertEquals("", AppUtils.getSP(centre, "fbid"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(centre.isFinishing());

        // The push token now belongs to the new id (what the stand-in received).
        Field field = BackendServer.class.getDeclaredField("tokens");
        // tokens is private, so it is read by reflection from Host.backend; its keys are volunteer
        // ids.
        field.setAccessible(true);
        Map<?, ?> tokens = (Map<?, ?>) field.get(Host.backend);
        String token = AppUtils.getPreferenceValue(AppUtils.REG_ID, centre);
        assertTrue(token.length() > 0);
        // The token is sent after sign-out completes, so the check is retried until the new id
        // maps to this device's token.
        Host.until(() -> token.equals(tokens.get(id)));
    }
}
