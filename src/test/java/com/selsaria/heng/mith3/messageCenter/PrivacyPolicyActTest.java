/*
 * Checks that the privacy policy screen shows its title, a header row with a picture and three
 * text-only paragraphs, and closes on back, through NewsActTest.showsArticle.
 */
package com.selsaria.heng.mith3.messageCenter;

import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void article783IsShownWithItsParagraphs() {
        NewsActTest.showsArticle(PrivacyPolicyAct.class, R.string.title_privacy_policy, "[pic]隱私權政策 | "
                + "我們重視您的個人資料。 | 您的資料僅用於會員服務。 | 如有疑問請與我們聯絡。");
    }
}
