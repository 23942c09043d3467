/*
 * Single pager page that shows one model bitmap at full screen height and returns its position to
 * the hosting activity when tapped. create stores the bitmap and position in the arguments bundle,
 * onCreate measures the screen, and onCreateView sizes the views and wires up the tap.
 */
package com.selsaria.heng.mith3.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.dressing.DressingAct;
import com.selsaria.heng.mith3.utils.AppUtils;

public class PageFragment extends Fragment {

    int nWidth;
    int height;

    private static final String IMAGE = "image";
    private static final String POSITION = "position";

    ImageView clothes;


    /**
     * Arguments stay with the fragment, so the bitmap and position are still available when the
     * page's view is created again.
     */
    public static PageFragment create(Bitmap bmp, int position) {
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(IMAGE, bmp);
        bundle.putInt(POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        height = AppUtils.getScreenHeight(getActivity());
        nWidth = AppUtils.getSectionWidthByScreenWidth(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);

        RelativeLayout vg_cover = (RelativeLayout)rootView.findViewById(R.id.vg_cover);
        clothes = (ImageView)rootView.findViewById(R.id.clothes);
        ViewGroup.LayoutParams clothesParams = clothes.getLayoutParams();
        clothesParams.height = height;

        // Keeps a 1080:1920 aspect ratio: a 1920 px height gives 1080 px. Multiplying before
        // dividing keeps the integer result exact for such heights.
        clothesParams.width = height*1080/1920;
        clothes.setLayoutParams(clothesParams);

        ViewGroup.LayoutParams coverParams = vg_cover.getLayoutParams();
        // The cover is 1.4 section widths wide, truncated to an int.
        coverParams.width = (int)(nWidth*1.4);
        vg_cover.setLayoutParams(coverParams);

        Bundle arguments = getArguments();

        if (arguments != null) {
            final int pos = getArguments().getInt(POSITION);
            final Bitmap bmp = getArguments().getParcelable(IMAGE);

            clothes.setImageBitmap(bmp);

            clothes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this page's bitmap is recycled. The shared model list is then cleared,
                    // and the position is returned as msg with code 300, the same code the
                    // activity uses when it sends -1.
                    if (bmp!=null){
                        bmp.recycle();
                    }
                    DressingAct.mCombModel.clear();
                    Intent intent = new Intent();
                    intent.putExtra("msg", pos);
                    getActivity().setResult(300, intent);
                    getActivity().finish();
                }
            });
        }

        return rootView;
    }
}
