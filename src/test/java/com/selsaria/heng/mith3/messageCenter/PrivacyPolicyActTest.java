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
public class PrivacyPolicyActTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void article783IsShownWithItsParagraphs() {
        PrivacyPolicyAct privacy = Robolectric.buildActivity(PrivacyPolicyAct.class).setup().get();
        TextView title = privacy.findViewById(R.id.title);
        assertEquals(privacy.getString(R.string.title_privacy_policy), title.getText().toString());
        NewsActTest.shows(privacy, "[pic]隱私權政策 | "
                + "我們重視您的個人資料。 | 您的資料僅用於會員服務。 | 如有疑問請與我們聯絡。");
        privacy.findViewById(R.id.btn_back).performClick();
        assertTrue(privacy.isFinishing());
    }
}
