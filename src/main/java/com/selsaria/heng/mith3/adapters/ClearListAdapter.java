/*
 * Builds one row per WearCompos for a list of worn pieces that can be cleared, and reports taps
 * back through a Callback. Each row shows the piece's type label unless the piece is the model,
 * and switches to the "deep" icons with white text when DressingAct.clickType holds that type. The
 * clear button and the type area each report the row's piece and position with a different action
 * code. Callers replace the data through setData, which refreshes the list.
 */
package com.selsaria.heng.mith3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.dressing.DressingAct;

import java.util.List;

public class ClearListAdapter extends BaseAdapter {
    /**
     * Receives every tap from every row, so it must be non-null before any row is clicked.
     */
    Callback mCallback;
    /**
     * These view fields hold only the most recently bound row, because getView reassigns them on
     * every call. The click listeners capture their own row's piece and position instead of
     * reading these fields.
     */
    ImageButton mBtnClear;
    LinearLayout mBox;
    Context mContext;
    LayoutInflater mInflater;
    List<WearCompos> mList;
    ImageView imgClear;
    RelativeLayout mTypeBox;
    TextView mTypeName;

    public interface Callback {
        /**
         * action is 1 when the clear button was tapped and 0 when the type area was tapped.
         */
        void click(View view, WearCompos wearCompos, int position, int action);
    }

    /**
     * Replaces the whole list and tells the attached view to rebind every row.
     */
    public void setData(List<WearCompos> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public ClearListAdapter(Context context, List<WearCompos> list, Callback callback) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.mCallback = callback;
    }

    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        view = this.mInflater.inflate(R.layout.item_wear_list_new, null);
        final WearCompos w = this.mList.get(i);
        mBtnClear = (ImageButton) view.findViewById(R.id.btnClear);
        mTypeName = (TextView) view.findViewById(R.id.type_name);
        mBox = (LinearLayout) view.findViewById(R.id.box);
        mTypeBox = (RelativeLayout) view.findViewById(R.id.type_box);
        imgClear = (ImageView) view.findViewById(R.id.img_clear);
        // A MODEL row hides its whole box, so it shows no label and its clear button cannot be
        // tapped. Every other type gets its label from getTypeName, which is never reached for
        // MODEL here.
        if(w.type == WearType.MODEL){
            mBox.setVisibility(View.GONE);
        }else{
            mBox.setVisibility(View.VISIBLE);
            mTypeName.setText(w.getTypeName(w.type));
        }
        // A type present as a key in the static DressingAct.clickType map is drawn highlighted
        // with the deep icons and white text. Any other type gets the plain icons and black text.
        if (DressingAct.clickType.containsKey(w.type)) {
            imgClear.setImageResource(R.mipmap.icon_clear_bg_deep);
            mBtnClear.setImageResource(R.mipmap.icon_clear_delete_deep);
            mTypeName.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            imgClear.setImageResource(R.mipmap.icon_clear_bg);
            mBtnClear.setImageResource(R.mipmap.icon_clear_delete);
            mTypeName.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The final w and i captured here make each listener report its own row, for
                // example position 2 with action 1 for that row's clear button.
                mCallback.click(view, w, i, 1);
            }
        });
        mTypeBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mCallback.click(view, w, i, 0);
            }
        });
        return view;
    }
}
