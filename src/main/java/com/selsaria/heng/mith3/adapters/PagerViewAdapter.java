/*
 * When the ViewPager asks for a page, instantiateItem builds an ImageView, adds it to the
 * container and starts a Glide load into it; destroyItem removes that view again, and the view
 * itself serves as the page key.
 */
package com.selsaria.heng.mith3.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One page per picture URL, each an ImageView loaded with Glide.
 */
public class PagerViewAdapter extends PagerAdapter {
    Context mContext;
    /**
     * Stored as given, so its size is read afresh on every getCount call.
     */
    List<String> mList;

    public PagerViewAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the ImageView itself as the page object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // FIT_CENTER scales the whole picture into the page and keeps its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The adapter, not the ViewPager, must add the page view to the container.
        container.addView(imageView);
        Glide.with(mContext).load(mList.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
