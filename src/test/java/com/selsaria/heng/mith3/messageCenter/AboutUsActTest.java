package com.selsaria.heng.mith3.messageCenter;

import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void article782IsShownWithItsParagraphs() {
        NewsActTest.showsArticle(AboutUsAct.class, R.string.title_about_us, "[pic]關於我們 | "
                + "[pic]我們是一家專注於女裝的服飾品牌。 | 門市遍布全台。 | [pic]");
    }
}
