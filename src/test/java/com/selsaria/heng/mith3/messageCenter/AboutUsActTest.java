package com.selsaria.heng.mith3.messageCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void article782IsShownWithItsParagraphs() {
        AboutUsAct about = Robolectric.buildActivity(AboutUsAct.class).setup().get();
        TextView title = about.findViewById(R.id.title);
        assertEquals(about.getString(R.string.title_about_us), title.getText().toString());
        NewsActTest.shows(about, "[pic]關於我們 | "
                + "[pic]我們是一家專注於女裝的服飾品牌。 | 門市遍布全台。 | [pic]");
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }
}
