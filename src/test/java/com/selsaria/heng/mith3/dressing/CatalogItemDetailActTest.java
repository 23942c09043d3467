/*
 * Checks the goods detail screen's favourite heart against the test backend. setUp gets a
 * volunteer id, opens the dressing room with its default outfit and shows the worn list. openTop()
 * taps the top's row and follows the started intent to the detail, and favourite() asks the server
 * directly whether the top is stored. The tests compare the heart's drawable resource with what
 * the server holds.
 */
package com.selsaria.heng.mith3.dressing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.classes.WearType;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods detail is opened as the dressing room opens it: a tap on the top in the worn list
 * (DressingAct.click → goodsOne fills DressingAct.mGetGoodsOne from Get_GoodsOne and starts it
 * with "GoodsId").
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogItemDetailActTest {

    /**
     * The dressing room that starts each detail. It is kept so that openTop() can be called again
     * after a detail closes.
     */
    DressingAct dressing;
    /**
     * The id the home screen stored, which favourite() sends to the server.
     */
    String volunteer;

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        // A new process starts with these empty.
        DressingAct.mCombinationObject.clear();
        // top() and openTop() read mCombinationObject, so a leftover outfit would send them to the
        // wrong row or goods.
        DressingAct.mGetGoodsOne.clear();
        volunteer = Host.volunteer();
        dressing = Robolectric.buildActivity(DressingAct.class, new Intent().putExtra("Pic_Size", "Small")).setup().get();
        // Waits until the default outfit, top included, is on.
        Host.until(() -> top() >= 0);
        // The worn list shows after a tap on the blank beside the model.
        dressing.findViewById(R.id.box_left_blank).performClick();
    }

    @Test
    public void theTopsPicturesAndHeartAndATapAddsOrRemovesTheFavourite() throws Exception {
        CatalogItemDetailAct detail = openTop();
        ImageView heart = detail.findViewById(R.id.btn_like);
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The left arrow is hidden on the first of the two pictures.
        assertEquals(View.GONE, detail.findViewById(R.id.left).getVisibility());
        assertEquals(R.mipmap.no_collection, icon(heart));

        heart.performClick();
        // The icon is checked only after the toast, which comes once the server has answered.
        Host.until(() -> "已加入收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.collection, icon(heart));
        assertTrue(favourite());

        // Opened again, the heart follows the server's IsFavorite; a tap removes the favourite.
        detail.findViewById(R.id.btn_close).performClick();
        assertTrue(detail.isFinishing());
        // A fresh detail takes the heart from the server's state, so this shows the add was stored
        // and not only drawn.
        detail = openTop();
        heart = detail.findViewById(R.id.btn_like);
        assertEquals(R.mipmap.collection, icon(heart));
        heart.performClick();
        Host.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.no_collection, icon(heart));
        assertFalse(favourite());
    }

    @Test
    public void aFailedRequestLeavesTheHeartAsItWas() {
        CatalogItemDetailAct detail = openTop();
        ImageView heart = detail.findViewById(R.id.btn_like);
        int toasts = ShadowToast.shownToastCount();
        Host.stop();
        heart.performClick();
        // The closing dialog marks the failed request as done. Then the icon and the toast count
        // must be unchanged.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.mipmap.no_collection, icon(heart));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** The worn top's position in the worn list, -1 while the outfit is not on. */
    private static int top() {
        for (int i = 0; i < DressingAct.mCombinationObject.size(); i++) {
            if (DressingAct.mCombinationObject.get(i).type == WearType.TOP) {
                return i;
            }
        }
        return -1;
    }

    private CatalogItemDetailAct openTop() {
        final ListView worn = dressing.findViewById(R.id.listView);
        // When top() is -1 this holds at once, but setUp has already waited for a top.
        Host.until(() -> worn.getChildCount() > top());
        // ListView keeps only visible rows as children, so the adapter position is turned into a
        // child index by subtracting the first visible position.
        worn.getChildAt(top() - worn.getFirstVisiblePosition()).findViewById(R.id.type_box).performClick();
        // Peeks without consuming, so Host.next below still finds the intent.
        Host.until(() -> shadowOf(dressing).peekNextStartedActivity() != null);
        CatalogItemDetailAct detail = Host.next(dressing, CatalogItemDetailAct.class);
        assertEquals(DressingAct.mCombinationObject.get(top()).GoodsId, detail.getIntent().getStringExtra("GoodsId"));
        return detail;
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was loaded from, which tells the two heart icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Whether the server holds the top as the volunteer's goods favourite (List_GoodsFavorite). */
    private boolean favourite() throws Exception {
        // Asks for page 1 only and searches the list's JSON text for the exact pair, e.g.
        // "GoodsId":"101".
        return Host.post("List_GoodsFavorite", "p", "1", "VolunteersId", volunteer).getJSONArray("list").toString()
                .contains("\"GoodsId\":\"" + DressingAct.mCombinationObject.get(top()).GoodsId + "\"");
    }
}
