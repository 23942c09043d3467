/*
 * Adapts a list of JSON records into a grid or list of square images, one per record. For each row
 * it inflates a new view, sizes the image to the width AppUtils.getQuarterWidthByScreenWidth
 * returns, converts the record to a map and loads that record's "Pic2" value into the image
 * through Glide.
 */
package com.selsaria.heng.mith3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BgHrListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    List<JSONObject> mList;
    /**
     * Recomputed on every getView call and used for both width and height, so each image is
     * square.
     */
    int pWidth;

    public BgHrListAdapter(Context context, List<JSONObject> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    public int getCount() {
        return this.mList.size();
    }

    /**
     * Returns no item and id 0, so callers cannot look a row up through the adapter and must index
     * the list themselves.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        Map<String, Object> map = null;
        // A new view is inflated for every row and the recycled view is ignored.
        view = this.mInflater.inflate(R.layout.hr_list_bg_item, null);
        JSONObject jSONObject = this.mList.get(i);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_bg);
        this.pWidth = AppUtils.getQuarterWidthByScreenWidth(this.mContext);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = this.pWidth;
        layoutParams.height = this.pWidth;
        imageView.setLayoutParams(layoutParams);
        try {
            // If conversion throws, map stays null and that null map is still passed to
            // SimpleUtil.getString below.
            map = AppUtils.toMap(jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Glide.with(this.mContext).load(SimpleUtil.getString(map, "Pic2")).into(imageView);
        return view;
    }
}
