/*
 * Checks the outfit favourites list GroupCollectionAct against data posted through Host. Eleven
 * favourites carrying a 90x160 JPEG are saved for one volunteer. The list must show 10, load a
 * picture, reach 11 after a scroll far down, and lose one once the removal dialog is confirmed.
 * The server's list pages are then read back to confirm that the removal reached the server.
 */
package com.selsaria.heng.mith3.messageCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.ImageView;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import java.io.ByteArrayOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupCollectionActTest {

    private String volunteer;

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        // Every favourite posted below belongs to this volunteer id.
        volunteer = Host.volunteer();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void outfitFavouritesComeInPagesWithTheirPicturesAndRemovingAsksFirst() throws Exception {
        // The same user saves 11 outfits on another device: a page of 10 and one more.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The JPEG travels Base64-encoded in the Pic field.
        String pic = Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
        String newest = null;
        for (int i = 0; i < 11; i++) {
            // newest keeps the Id of the last favourite saved. Row 0 is the one removed later and
            // newest must then be gone, so the list is expected newest first.
            newest = Host.post("Insert_GoodsComboFavorite", "VolunteersId", volunteer, "SN_T", "T", "Pic", pic)
                    .getJSONObject("item").getString("Id");
        }

        GroupCollectionAct act = Robolectric.buildActivity(GroupCollectionAct.class).setup().get();
        RecyclerView list = act.findViewById(R.id.recycler_view);
        Host.until(() -> count(list) == 10);
        Host.until(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.catalog)).getDrawable() != null);
        // Scrolling far past the end makes the list load its second page.
        list.scrollBy(0, 100000);
        Host.until(() -> count(list) == 11);

        list.scrollToPosition(0);
        // The settle gives the scroll to the top time to lay out before row 0's holder is read.
        Host.settle(50);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.collection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast and the count of 10 are awaited together, because the removal is answered
        // asynchronously.
        Host.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()) && count(list) == 10);
        assertFalse(Host.post("List_GoodsComboFavorite", "VolunteersId", volunteer, "p", "1").toString()
                .contains("\"Id\":\"" + newest + "\""));
        // With 10 favourites left, all of them fit on page 1 and page 2 comes back empty.
        assertEquals(0, Host.post("List_GoodsComboFavorite", "VolunteersId", volunteer, "p", "2").getJSONArray("list").length());
    }
}
