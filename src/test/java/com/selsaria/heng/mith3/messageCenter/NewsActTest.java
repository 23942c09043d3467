/*
 * Robolectric tests for the news list and its article detail screen, plus helpers that the other
 * article screens' tests call. `shows` rebuilds a one-line reading of every adapter row through
 * `row` and compares it with the expected text until they match or 15 seconds pass, then asserts
 * the last reading. `showsArticle` builds an article screen, checks its title and rows, and checks
 * that back finishes it. `reusedRowDropsThePicture` rebinds a holder that shows a picture to a
 * text-only position.
 */
package com.selsaria.heng.mith3.messageCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActTest {

    @Rule
    public final Host host = new Host();

    /** A row as shown, scrolled into view: "[pic]" when its picture has loaded, then its text. */
    private static String row(final RecyclerView list, final int position, int pic, int text) {
        // RecyclerView keeps holders only for laid-out positions, so an off-screen row has no
        // holder until it is scrolled into view; the wait on the next line covers that layout
        // pass.
        list.scrollToPosition(position);
        Host.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        View v = list.findViewHolderForAdapterPosition(position).itemView;
        // A picture counts as loaded once its ImageView has a drawable; an empty one adds nothing,
        // so a text-only row reads as its text and a picture-only row as just "[pic]".
        return (((ImageView) v.findViewById(pic)).getDrawable() == null ? "" : "[pic]")
                + ((TextView) v.findViewById(text)).getText();
    }

    /**
     * Waits until the screen's rows read as expected (header row first, rows joined by " | ").
     * Also used by the tests of the other article screens (AboutUsAct, PrivacyPolicyAct).
     */
    static void shows(Activity act, String expected) {
        RecyclerView list = act.findViewById(R.id.recycler_view);
        String shown = null;
        // On timeout the loop ends with the last reading, or null if the adapter never had rows,
        // so the assertion below shows what was actually on screen.
        long end = System.currentTimeMillis() + 15000;
        while (!expected.equals(shown) && System.currentTimeMillis() < end) {
            Host.settle(50);
            // A missing or empty adapter means the list is still loading, so it is retried instead
            // of read.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) continue;
            boolean news = list.getAdapter() instanceof NewsAct.CatalogRecycleViewAdapter;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // News rows use image_news/title; in an article adapter row 0 is the header
                // (main_image/main_title) and every later row is a paragraph.
                sb.append(i == 0 ? "" : " | ").append(news ? row(list, i, R.id.image_news, R.id.title) : i == 0
                        ? row(list, 0, R.id.main_image, R.id.main_title)
                        : row(list, i, R.id.paragraph_image, R.id.paragraph_content));
            }
            shown = sb.toString();
        }
        assertEquals(expected, shown);
    }

    /** An article screen (AboutUsAct, PrivacyPolicyAct): its title, its rows as `shows` reads them, and back closes it. */
    static Activity showsArticle(Class<? extends Activity> screen, int title, String expected) {
        Activity act = Robolectric.buildActivity(screen).setup().get();
        assertEquals(act.getString(title), ((TextView) act.findViewById(R.id.title)).getText().toString());
        shows(act, expected);
        act.findViewById(R.id.btn_back).performClick();
        assertTrue(act.isFinishing());
        return act;
    }

    /** The row showing paragraph `picRow`'s picture, reused (as in scrolling) for text-only `textRow`, shows no picture. */
    static void reusedRowDropsThePicture(Activity act, int picRow, int textRow) {
        final RecyclerView list = act.findViewById(R.id.recycler_view);
        list.scrollToPosition(picRow);
        Host.until(() -> list.findViewHolderForAdapterPosition(picRow) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(picRow);
        ImageView picture = holder.itemView.findViewById(R.id.paragraph_image);
        assertNotNull(picture.getDrawable());
        // Binding the text-only position into the same holder is what recycling does while
        // scrolling; the adapter has to clear the old drawable, not just leave it.
        list.getAdapter().bindViewHolder(holder, textRow);
        assertNull(picture.getDrawable());
    }

    @Test
    public void theListShowsTheArticlesAndATapOpensOneWithItsParagraphs() {
        NewsAct news = Robolectric.buildActivity(NewsAct.class).setup().get();
        shows(news, "[pic]春夏新品上市 | [pic]門市週年慶");

        RecyclerView list = news.findViewById(R.id.recycler_view);
        // Position 1 is the second article, so the detail screen's header row repeats that
        // article's title.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        NewsDetailAct detail = Host.next(news, NewsDetailAct.class);
        // Paragraph 1 has only text, paragraph 2 only a picture; the unused ones are left out.
        shows(detail, "[pic]門市週年慶 | 週年慶活動熱烈展開。 | [pic]");
        reusedRowDropsThePicture(detail, 2, 1);
    }
}
