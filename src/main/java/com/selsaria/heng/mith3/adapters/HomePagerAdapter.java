package com.selsaria.heng.mith3.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.List;
import java.util.Map;

/**
 * Home carousel: one page per Get_MainPicList item (a Map), showing its "Pic_Big" picture.
 */
public class HomePagerAdapter extends PagerAdapter {
    Context mContext;
    List<Object> mList;

    public HomePagerAdapter(Context context, List<Object> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Map<String, Object> item = (Map<String, Object>) mList.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);
        Glide.with(mContext).load(SimpleUtil.getString(item, "Pic_Big")).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
