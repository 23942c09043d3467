/*
 * Tests the group grid of a catalog. `open` starts CatalogItemAct with a catalog id and waits
 * until the expected number of group cells is laid out. A cell tap sends the group as JSON to
 * CatalogItemImageAct, and its try-it button sends the group's goods to DressingAct while each
 * goods id is reported as a click; `clicked` reads that history back through
 * Host.post("List_GoodsClick") for the volunteer. The second test checks that a group without
 * usable pictures or without goods only shows a toast and records no click.
 */
package com.selsaria.heng.mith3.seeCatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.dressing.DressingAct;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogItemActTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void theCatalogsGroupsOpenTheirPicturesAndTryItReportsEachGoodsAndOpensTheLook() throws Exception {
        final String volunteer = Host.volunteer();
        CatalogItemAct groups = open("1", 3);
        RecyclerView grid = groups.findViewById(R.id.recycler_view);
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        // Group cells hide the topic text and show the try-it button.
        assertEquals(View.GONE, cell.findViewById(R.id.topic).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.btn_try_it).getVisibility());

        cell.performClick();
        Intent pictures = shadowOf(groups).getNextStartedActivity();
        assertEquals(CatalogItemImageAct.class.getName(), pictures.getComponent().getClassName());
        // The JSON holds all four of group 0's pictures; CatalogItemImageActTest shows that only
        // three of them, the Type 1 ones, become pages.
        assertEquals(4, new JSONObject(pictures.getStringExtra("json")).getJSONArray("picList").length());

        cell.findViewById(R.id.btn_try_it).performClick();
        Intent dressing = shadowOf(groups).getNextStartedActivity();
        assertEquals(DressingAct.class.getName(), dressing.getComponent().getClassName());
        assertEquals("Small", dressing.getStringExtra("Pic_Size"));
        JSONArray look = new JSONObject(dressing.getStringExtra("json")).getJSONArray("goodsList");
        // Compared as a set, so neither the order nor duplicates in goodsList matter.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < look.length(); i++) {
            ids.add(look.getJSONObject(i).getString("GoodsId"));
        }
        assertEquals(new HashSet<>(Arrays.asList("103", "201", "601")), ids);

        // The clicks go out from a background task; the server's click history shows them.
        Host.until(() -> clicked(volunteer).size() == 3);
        assertEquals(ids, clicked(volunteer));
    }

    @Test
    public void aGroupWithoutType1PicturesOrWithoutGoodsOnlyShowsTheToast() throws Exception {
        String volunteer = Host.volunteer();
        CatalogItemAct spring = open("1", 3);
        // Its only picture is of Type 2.
        ((RecyclerView) spring.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Group 2 of catalog 1 has only a Type 2 picture, so the tap shows the toast instead of
        // opening the pictures.
        assertEquals("目前無商品資訊", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(spring).getNextStartedActivity());

        CatalogItemAct autumn = open("2", 2);
        ((RecyclerView) autumn.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.btn_try_it).performClick();
        // Two toasts in all: one from the spring tap, one from group 1 of catalog 2, which has no
        // goods to try.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(autumn).getNextStartedActivity());
        // With no started activity there is no event to wait for, so a settle of 500 is allowed
        // for any background click before the history is expected to be empty.
        Host.settle(500);
        assertTrue(clicked(volunteer).isEmpty());
    }

    private static CatalogItemAct open(String catalogId, final int groups) {
        Intent intent = new Intent().putExtra("id", catalogId);
        CatalogItemAct act = Robolectric.buildActivity(CatalogItemAct.class, intent).setup().get();
        final RecyclerView grid = act.findViewById(R.id.recycler_view);
        // Counting laid-out children rather than adapter items means every group's holder exists
        // for findViewHolderForAdapterPosition.
        Host.until(() -> grid.getChildCount() == groups);
        return act;
    }

    /** The goods ids in the volunteer's click history on the backend stand-in (List_GoodsClick). */
    private static Set<String> clicked(String volunteer) {
        try {
            JSONArray list = Host.post("List_GoodsClick", "VolunteersId", volunteer).getJSONArray("list");
            Set<String> ids = new HashSet<>();
            for (int i = 0; i < list.length(); i++) {
                ids.add(list.getJSONObject(i).getString("GoodsId"));
            }
            return ids;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
