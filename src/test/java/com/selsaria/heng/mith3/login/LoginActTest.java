/*
 * Drives the sign-in screen with Robolectric. setUp builds a DressingAct, openFromTheMessageBox
 * taps its message box and takes the LoginAct it starts, and answer taps a provider button, checks
 * which screen was launched and feeds a result code back. Each test then reads the "fbid" and
 * "uid" prefs through AppUtils.getSP and checks whether the login screen moved on to
 * MessageCenterAct and finished. The Host rule is in force for every test.
 */
package com.selsaria.heng.mith3.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.dressing.DressingAct;
import com.selsaria.heng.mith3.dressing.MessageCenterAct;
import com.selsaria.heng.mith3.utils.AppUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

    private DressingAct dressing;

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so its views exist and can
        // be clicked.
        dressing = Robolectric.buildActivity(DressingAct.class).setup().get();
    }

    private LoginAct openFromTheMessageBox() {
        dressing.findViewById(R.id.box_message).performClick();
        // Host.next is given the activity that should have started LoginAct, and its result is
        // used as the live login screen.
        return Host.next(dressing, LoginAct.class);
    }

    /** The user's choice on the sign-in screen LoginAct opened: only that screen's result code. */
    private static void answer(LoginAct login, int button, Class<? extends Activity> screen, int resultCode) {
        login.findViewById(button).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        // Fails if the button launched any screen other than the expected provider's.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A data Intent goes back only with RESULT_OK; a cancelled screen returns null data.
        shadowOf(login).receiveResult(started, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
        Host.settle(50);
    }

    @Test
    public void facebookSignInStoresFbidOpensTheMemberCentreAndTheNextMessageBoxTapGoesStraightThere() {
        LoginAct login = openFromTheMessageBox();
        answer(login, R.id.btn_facebook_login, FacebookActivity.class, Activity.RESULT_OK);

        // A Facebook login fills fbid and leaves uid empty, so each provider writes only its own
        // pref.
        assertTrue(AppUtils.getSP(login, "fbid").length() > 0);
        assertEquals("", AppUtils.getSP(login, "uid"));
        Host.next(login, MessageCenterAct.class);
        assertTrue(login.isFinishing());

        // The second tap on the message box goes straight to MessageCenterAct, because fbid is now
        // stored.
        dressing.findViewById(R.id.box_message).performClick();
        Host.next(dressing, MessageCenterAct.class);
    }

    @Test
    public void googleSignInThroughFirebaseStoresUidAndACancelledSignInStoresNothing() {
        LoginAct login = openFromTheMessageBox();
        // Two cancels in a row, Google then Facebook: the latest toast is the cancel text, no pref
        // is written and the login screen stays open.
        answer(login, R.id.btn_google_login, SignInHubActivity.class, Activity.RESULT_CANCELED);
        answer(login, R.id.btn_facebook_login, FacebookActivity.class, Activity.RESULT_CANCELED);
        assertEquals(login.getString(R.string.login_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getSP(login, "fbid"));
        assertEquals("", AppUtils.getSP(login, "uid"));
        assertFalse(login.isFinishing());

        answer(login, R.id.btn_google_login, SignInHubActivity.class, Activity.RESULT_OK);
        // After a Google OK, uid holds the uid of FirebaseAuth's current user, while fbid stays
        // empty.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), AppUtils.getSP(login, "uid"));
        assertEquals("", AppUtils.getSP(login, "fbid"));
        Host.next(login, MessageCenterAct.class);
        assertTrue(login.isFinishing());
    }
}
