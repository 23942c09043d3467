/*
 * Robolectric tests for the favourites list. setUp posts twelve favourites for the volunteer
 * through Host.post, and `open` starts the screen with an "action" extra and waits for the first
 * page of ten rows. The first test loads the last two by scrolling, checks the basket's view
 * intent and the confirmation asked before removing; the second checks that action 1 hands the
 * tapped goods id back as the result.
 */
package com.selsaria.heng.mith3.messageCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingleCollectionActTest {

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        String volunteer = Host.volunteer();
        // The same user favourites 12 goods on another device; the list shows the newest first:
        // 601 503 502 501 401 302 301 202 201 103 | 102 101 (pages of 10).
        for (String id : "101 102 103 201 202 301 302 401 501 502 503 601".split(" ")) {
            Host.post("Insert_GoodsFavorite", "VolunteersId", volunteer, "GoodsId", id);
        }
    }

    private static SingleCollectionAct open(int action) {
        SingleCollectionAct act = Robolectric.buildActivity(SingleCollectionAct.class, new Intent().putExtra("action", action))
                .setup().get();
        // Ten rows is one full page; the other two arrive only after scrolling to the end.
        Host.until(() -> count(act) == 10);
        return act;
    }

    private static int count(SingleCollectionAct act) {
        return ((RecyclerView) act.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static View row(SingleCollectionAct act, int position) {
        RecyclerView list = act.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        // The settle gives the scroll a layout pass before the holder is looked up; without it the
        // lookup can return null.
        Host.settle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesComeInPagesTheBasketOpensTheShopLinkAndRemovingAsksFirst() {
        SingleCollectionAct act = open(0);
        View first = row(act, 0);
        assertEquals("白色球鞋", text(first, R.id.product_name));
        assertEquals("NT$ 1,690", text(first, R.id.product_price));
        Host.until(() -> ((ImageView) row(act, 0).findViewById(R.id.catalog)).getDrawable() != null);

        ((RecyclerView) act.findViewById(R.id.recycler_view)).scrollBy(0, 100000);
        Host.until(() -> count(act) == 12);
        assertEquals("白色短袖T恤", text(row(act, 11), R.id.product_name));

        // Row 4 in newest-first order is goods 401, whose shop link opens as an ACTION_VIEW
        // intent.
        row(act, 4).findViewById(R.id.basket).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://shop.example/goods/401"), view.getData());
        row(act, 5).findViewById(R.id.basket).performClick(); // 302 has no link
        row(act, 5).performClick(); // action 0: a tap picks nothing
        // The 401 intent was already taken off the queue, so null here proves that neither the
        // linkless basket nor the row tap started anything.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertFalse(act.isFinishing());

        row(act, 0).findViewById(R.id.collection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(300);
        assertEquals(12, count(act));
        row(act, 0).findViewById(R.id.collection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()) && count(act) == 10);
        assertEquals("黑色長洋裝", text(row(act, 0), R.id.product_name));
    }

    @Test
    public void withAction1ATapHandsTheGoodsIdBack() {
        SingleCollectionAct act = open(1);
        // Position 2 is goods 502 in newest-first order; result code 500 and the id go back to the
        // caller and the screen finishes.
        row(act, 2).performClick();
        assertEquals(500, shadowOf(act).getResultCode());
        assertEquals("502", shadowOf(act).getResultIntent().getStringExtra("goodsId"));
        assertTrue(act.isFinishing());
    }
}
