/*
 * Checks AboutUsAct with helpers from NewsActTest. The first test hands the activity, its title
 * resource and the expected paragraphs to showsArticle, then passes the result on to
 * reusedRowDropsThePicture. The second test points the app at a local socket that never answers,
 * so the loading dialog can be caught while the request is still open.
 */
package com.selsaria.heng.mith3.messageCenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import java.net.ServerSocket;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void article782IsShownWithItsParagraphs() {
        NewsActTest.reusedRowDropsThePicture(NewsActTest.showsArticle(AboutUsAct.class, R.string.title_about_us,
                "[pic]關於我們 | [pic]我們是一家專注於女裝的服飾品牌。 | 門市遍布全台。 | [pic]"), 1, 2);
    }

    @Test
    public void leavingBeforeTheArticleComesTakesTheDialogAlong() throws Exception {
        // A slow network: the server takes the request and has not answered yet.
        try (ServerSocket slow = new ServerSocket(0)) {
            // The socket is bound but never calls accept, so the app's request gets no reply while
            // the activity is up.
            System.setProperty("mith.server", "http://127.0.0.1:" + slow.getLocalPort());
            ActivityController<AboutUsAct> controller = Robolectric.buildActivity(AboutUsAct.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Destroying the activity while the request is pending must dismiss the dialog; the
            // try block closes the socket afterwards.
            controller.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
    }
}
