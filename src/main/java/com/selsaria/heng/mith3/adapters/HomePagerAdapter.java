/*
 * Turns the raw main-picture list into picture URLs once, at construction, and hands them to
 * PagerViewAdapter, which does all paging and loading.
 */
package com.selsaria.heng.mith3.adapters;

import android.content.Context;

import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home carousel: one page per Get_MainPicList item (a Map), showing its "Pic_Big" picture.
 */
public class HomePagerAdapter extends PagerViewAdapter {

    public HomePagerAdapter(Context context, List<Object> list) {
        super(context, pictures(list));
    }

    /**
     * Keeps list order, so page i shows item i; an empty list gives a pager with no pages, and
     * every item must be a Map.
     */
    private static List<String> pictures(List<Object> list) {
        List<String> urls = new ArrayList<>();
        for (Object item : list) {
            urls.add(SimpleUtil.getString((Map<String, Object>) item, "Pic_Big"));
        }
        return urls;
    }
}
