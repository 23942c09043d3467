/*
 * Fills a side menu in which row 0 is a member header and every later row is a menu entry with a
 * title and an icon. The header reads the member's real name and picture from the static
 * MessageCenterAct.mData map. The menu rows choose their icon by position. Every row is inflated
 * fresh, and the view fields are overwritten on each call.
 */
package com.selsaria.heng.mith3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.dressing.MessageCenterAct;
import com.selsaria.heng.mith3.utils.CircleImageView;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    CircleImageView avatar;
    ImageView icon;
    RelativeLayout boxItem, boxMember;
    Context mContext;
    LayoutInflater mInflater;
    TextView name, title;
    List<String> mList;

    public ListViewAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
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

    public View getView(int i, View view, ViewGroup viewGroup) {

        view = this.mInflater.inflate(R.layout.drawerlayout_item, null);
        boxMember = (RelativeLayout) view.findViewById(R.id.box_member);
        boxItem = (RelativeLayout) view.findViewById(R.id.box_item);
        title = (TextView) view.findViewById(R.id.menu_word);
        name = (TextView) view.findViewById(R.id.member_name);
        icon = (ImageView) view.findViewById(R.id.menu_icon);
        avatar = (CircleImageView) view.findViewById(R.id.member_avatar);
        // The title is set on every row, including row 0, whose item box is hidden, so the first
        // list string never shows.
        title.setText(mList.get(i));
        // Only position 0 shows the member box, and every other position shows the item box
        // instead.
        switch (i) {
            case 0:
                boxMember.setVisibility(View.VISIBLE);
                name.setText(SimpleUtil.getString(MessageCenterAct.mData, "RealName"));
                // The avatar is loaded only when the "Pic" value is not the literal text "null".
                // Otherwise the stub image is shown in its place.
                if (!SimpleUtil.getString(MessageCenterAct.mData, "Pic").equals("null")) {
                    Glide.with(mContext).load(SimpleUtil.getString(MessageCenterAct.mData, "Pic")).into(avatar);
                } else {
                    avatar.setImageResource(R.mipmap.stub);
                }
                boxItem.setVisibility(View.GONE);
                break;
            default:
                boxMember.setVisibility(View.GONE);
                boxItem.setVisibility(View.VISIBLE);
                break;
        }
        // Icons are chosen by position, so the order of the strings in mList must match this
        // table. Positions 2 and 3 share the same icon, and position 9 hides its icon while
        // keeping its space. Positions above 9 keep whatever icon the layout defines.
        switch (i) {
            case 1:
                icon.setImageResource(R.mipmap.member_data);
                break;
            case 2:
                icon.setImageResource(R.mipmap.my_love);
                break;
            case 3:
                icon.setImageResource(R.mipmap.my_love);
                break;
            case 4:
                icon.setImageResource(R.mipmap.contact);
                break;
            case 5:
                icon.setImageResource(R.mipmap.news);
                break;
            case 6:
                icon.setImageResource(R.mipmap.about_us);
                break;
            case 7:
                icon.setImageResource(R.mipmap.privacy);
                break;
            case 8:
                icon.setImageResource(R.mipmap.instruction);
                break;
            case 9:
                icon.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        return view;
    }
}
