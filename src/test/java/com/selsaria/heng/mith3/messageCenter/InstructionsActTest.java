/*
 * Opens InstructionsAct and checks that its image comes from R.mipmap.tour_bg. Tapping the enter
 * box then finishes the activity, clears the image and starts nothing else.
 */
package com.selsaria.heng.mith3.messageCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import com.selsaria.heng.mith3.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionsActTest {

    @Test
    public void showsTheInstructionsPictureAndTheBoxClosesIt() {
        InstructionsAct act = Robolectric.buildActivity(InstructionsAct.class).setup().get();
        ImageView image = act.findViewById(R.id.image);
        assertEquals(R.mipmap.tour_bg, shadowOf(image.getDrawable()).getCreatedFromResId());
        act.findViewById(R.id.box_enter_tour).performClick();
        assertTrue(act.isFinishing());
        // The image view holds no drawable after the close, so the picture is released rather than
        // kept.
        assertNull(image.getDrawable());
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
