/*
 * Only forwards to the support library's divider, so callers can use this class name while the
 * behaviour stays the library's.
 */
package com.selsaria.heng.mith3.utils;

import android.content.Context;

/**
 * Divider between RecyclerView rows: the support library's own DividerItemDecoration (the theme's
 * listDivider).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * orientation takes the library's HORIZONTAL or VERTICAL value.
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
