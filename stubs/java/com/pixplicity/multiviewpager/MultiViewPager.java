// A small replacement for the MultiViewPager library (com.pixplicity.multiviewpager), written for this
// project. The app only uses what ViewPager itself offers (setAdapter, setCurrentItem, setPageTransformer),
// so this is a plain support ViewPager usable from layouts; it does not show the neighbouring pages.
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context, AttributeSet attrs) {
        // The library's own layout attributes are not read here.
        super(context, attrs);
    }
}
