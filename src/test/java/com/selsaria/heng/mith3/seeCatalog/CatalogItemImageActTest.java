/*
 * Tests the picture pager that a group cell of catalog 1 opens. `open` builds CatalogItemAct,
 * waits for its three groups and taps the given one. Group 0 gives three pages, and the arrows
 * hide at either end as the page changes; group 1 gives a single page with both arrows hidden. The
 * like button stays hidden, and close finishes the screen.
 */
package com.selsaria.heng.mith3.seeCatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogItemImageActTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void onePagePerType1PictureTheArrowsPageAndHideAtTheEndsAndCloseFinishes() {
        CatalogItemImageAct pictures = open(0);
        ViewPager pager = pictures.findViewById(R.id.viewpager);
        View left = pictures.findViewById(R.id.left);
        View right = pictures.findViewById(R.id.right);
        // Three pages from the four pictures group 0 sends, since only Type 1 pictures get a page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, pictures.findViewById(R.id.btn_like).getVisibility());
        // On the first page only the right arrow shows; assertArrows checks the page before the
        // arrows, so a wrong page is reported first.
        assertArrows(pager, 0, View.GONE, View.VISIBLE, left, right);

        right.performClick();
        assertArrows(pager, 1, View.VISIBLE, View.VISIBLE, left, right);
        right.performClick();
        // Page 2 is the last of 0..2, so the right arrow hides.
        assertArrows(pager, 2, View.VISIBLE, View.GONE, left, right);
        left.performClick();
        assertArrows(pager, 1, View.VISIBLE, View.VISIBLE, left, right);

        pictures.findViewById(R.id.btn_close).performClick();
        assertTrue(pictures.isFinishing());
    }

    @Test
    public void aSinglePictureShowsNoArrows() {
        CatalogItemImageAct pictures = open(1);
        assertEquals(1, ((ViewPager) pictures.findViewById(R.id.viewpager)).getAdapter().getCount());
        // With one page the first and last page are the same, so both arrows are gone.
        assertEquals(View.GONE, pictures.findViewById(R.id.left).getVisibility());
        assertEquals(View.GONE, pictures.findViewById(R.id.right).getVisibility());
    }

    /** The pictures of group `group` of the first catalog, opened by a tap on its cell. */
    private static CatalogItemImageAct open(int group) {
        CatalogItemAct groups = Robolectric.buildActivity(CatalogItemAct.class, new Intent().putExtra("id", "1")).setup().get();
        final RecyclerView grid = groups.findViewById(R.id.recycler_view);
        Host.until(() -> grid.getChildCount() == 3);
        grid.findViewHolderForAdapterPosition(group).itemView.performClick();
        return Host.next(groups, CatalogItemImageAct.class);
    }

    private static void assertArrows(ViewPager pager, int page, int left, int right, View btnLeft, View btnRight) {
        assertEquals(page, pager.getCurrentItem());
        assertEquals(left, btnLeft.getVisibility());
        assertEquals(right, btnRight.getVisibility());
    }
}
