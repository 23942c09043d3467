/*
 * Wraps the LayoutManager a RecyclerView had when createHelper was called and answers count and
 * first-position questions from it, so scroll code need not cast the manager itself.
 */
package com.selsaria.heng.mith3.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Item count and first visible position of a RecyclerView, taken from its LayoutManager.
 */
public class RecyclerViewPositionHelper {

    final RecyclerView.LayoutManager layoutManager;

    RecyclerViewPositionHelper(RecyclerView recyclerView) {
        // Taken once: a LayoutManager set or replaced later is not seen by this helper.
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    /** The adapter's item count as the LayoutManager sees it. */
    public int getItemCount() {
        // 0 when the RecyclerView had no LayoutManager at creation.
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /** RecyclerView.NO_POSITION when nothing is shown or the LayoutManager is not a linear one. */
    public int findFirstVisibleItemPosition() {
        // GridLayoutManager extends LinearLayoutManager, so grids are covered too.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }
}
