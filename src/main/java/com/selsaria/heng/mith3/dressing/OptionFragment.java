/*
 * A pager page that shows the type name of one wear item and jumps to that item's tab when the
 * label is tapped. The page index travels in the arguments bundle from create to onCreateView.
 * There it selects an entry in DressingAct.mWearALL, and the host activity, which must be
 * DressingAct, receives the moveTab call.
 */
package com.selsaria.heng.mith3.dressing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.classes.WearImageView;

public class OptionFragment extends Fragment {

    private static final String POSITION = "position";
    DressingAct dat;

    /**
     * The position is stored in the arguments bundle rather than a field, so it is still there
     * when the system recreates the fragment.
     */
    public static OptionFragment create(int position) {
        OptionFragment fragment = new OptionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_option, container, false);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // DressingAct.
        dat = (DressingAct) getActivity();

        TextView cate = (TextView) rootView.findViewById(R.id.cate);

        final int pos;

        final Bundle arguments = getArguments();
        // Without arguments the label stays empty and has no click listener.
        if (arguments != null) {
            pos = getArguments().getInt(POSITION);
            // mWearALL must already hold an entry at pos, or get throws.
            WearImageView tempWearItem = DressingAct.mWearALL.get(pos);
            cate.setText(tempWearItem.getTypeName());

            cate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dat.moveTab(pos);
                }
            });
        }

        return rootView;
    }
}
