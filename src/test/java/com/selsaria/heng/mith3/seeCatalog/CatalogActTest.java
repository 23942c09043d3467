/*
 * Tests the catalog grid. Opened from the main screen's catalog button once that button is
 * visible, it must show two catalog cells with name and picture, open CatalogItemAct with the
 * tapped catalog's id, and finish on back. A second test calls Host.stop before launch and checks
 * that the dialog closes, the grid stays empty and the screen stays open.
 */
package com.selsaria.heng.mith3.seeCatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.MainChooseAct;
import com.selsaria.heng.mith3.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CatalogActTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void theCatalogButtonShowsEachCatalogWithItsNameAndPictureAndATapOpensIt() {
        MainChooseAct main = Robolectric.buildActivity(MainChooseAct.class).setup().get();
        final View button = main.findViewById(R.id.btn_catalog);
        // The main screen shows the button only later, so the test waits for it before tapping.
        Host.until(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        CatalogAct catalogs = Host.next(main, CatalogAct.class);

        final RecyclerView grid = catalogs.findViewById(R.id.recycler_view);
        // Two children means both cells are laid out, and picture() requires each image to have a
        // drawable, so the names are read only after loading has finished.
        Host.until(() -> grid.getChildCount() == 2 && picture(grid, 0) && picture(grid, 1));
        assertEquals("春夏型錄", ((TextView) cell(grid, 0).findViewById(R.id.topic)).getText().toString());
        assertEquals("秋冬型錄", ((TextView) cell(grid, 1).findViewById(R.id.topic)).getText().toString());
        // The collection view in each cell is hidden on this screen.
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.collection).getVisibility());

        cell(grid, 1).performClick();
        Intent next = shadowOf(catalogs).getNextStartedActivity();
        assertEquals(CatalogItemAct.class.getName(), next.getComponent().getClassName());
        // The second cell carries catalog id "2", passed as a string extra.
        assertEquals("2", next.getStringExtra("id"));

        catalogs.findViewById(R.id.btn_back).performClick();
        assertTrue(catalogs.isFinishing());
    }

    @Test
    public void aFailedRequestClosesTheDialogAndLeavesTheGridEmpty() {
        Host.stop();
        CatalogAct catalogs = Robolectric.buildActivity(CatalogAct.class).setup().get();
        // A dialog is up as soon as setup returns, before the request has ended.
        assertNotNull(ShadowDialog.getLatestDialog());
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) catalogs.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertFalse(catalogs.isFinishing());
    }

    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns false while the holder is still missing, so it can run inside the wait before
     * layout.
     */
    private static boolean picture(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder != null && ((ImageView) holder.itemView.findViewById(R.id.catalog)).getDrawable() != null;
    }
}
