/*
 * Shows one text row per WearImageView, holding the label that its getTypeName returns. A fresh
 * view is inflated for each row, and the list passed to the constructor is used as it stands.
 */
package com.selsaria.heng.mith3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.classes.WearImageView;

import java.util.ArrayList;

public class HrListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * The empty list created here is replaced in the constructor, so the row count always comes
     * from the caller's list.
     */
    ArrayList<WearImageView> mWearAll = new ArrayList();

    public HrListAdapter(Context context, ArrayList<WearImageView> arrayList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mWearAll = arrayList;
    }

    public int getCount() {
        return this.mWearAll.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        view = this.mInflater.inflate(R.layout.hr_list_item, null);
        WearImageView tempWearItem = this.mWearAll.get(i);
        TextView textView = (TextView) view.findViewById(R.id.cate);
        // A FITTING entry gives a null label, so its row shows no text.
        textView.setText(tempWearItem.getTypeName());

        return view;
    }
}
