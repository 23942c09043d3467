/*
 * Checks the main choice screen against the test backend. Its two buttons appear only after the
 * screen's request succeeds. The dressing button opens the tour until the stored read flags mark
 * it as seen, and after that it goes straight to the dressing room.
 */
package com.selsaria.heng.mith3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.selsaria.heng.mith3.dressing.DressingAct;
import com.selsaria.heng.mith3.utils.AppUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainChooseActTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void bothButtonsShowAndTheTourComesOnlyBeforeTheFirstDressing() {
        final MainChooseAct main = Robolectric.buildActivity(MainChooseAct.class).setup().get();
        final View dressing = main.findViewById(R.id.btn_dressing);
        // The buttons turn visible only when the request comes back, so the test waits for that.
        Host.until(() -> dressing.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_catalog).getVisibility());

        dressing.performClick();
        TourGuideAct tour = Host.next(main, TourGuideAct.class);
        // Opening the tour has already set read_description.
        assertTrue(AppUtils.getReadDescription(main, "read_description"));
        // Set by hand so that the next tap skips the tour. With both flags set, the dressing
        // button opens DressingAct directly.
        AppUtils.setReadDescription(main, "read_description_2", true);
        assertTrue(AppUtils.getReadDescription(main, "read_description_2"));
        tour.findViewById(R.id.box_enter_tour).performClick();
        assertEquals("Small", shadowOf(tour).getNextStartedActivity().getStringExtra("Pic_Size"));

        dressing.performClick();
        assertEquals(DressingAct.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestLeavesBothButtonsHidden() {
        // No backend runs, but mith.server still names the stopped one, so the screen's request
        // fails.
        Host.stop();
        MainChooseAct main = Robolectric.buildActivity(MainChooseAct.class).setup().get();
        // The dialog closing marks the failed request as handled.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.btn_dressing).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_catalog).getVisibility());
    }
}
