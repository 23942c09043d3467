/*
 * Full-screen picker over the model bitmaps held in DressingAct.mCombModel, drawn on
 * DressingAct.changeModelBackground and opened at DressingAct.modelPos. Each page is a
 * PageFragment in a multi-page pager with a zoom-out transition. Every exit returns result code
 * 300: closing or pressing Back sends msg -1, and tapping a page sends that page's position. Each
 * exit path clears mCombModel, so the shared list must be refilled before this screen is opened
 * again.
 */
package com.selsaria.heng.mith3.model;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.dressing.DressingAct;
import com.pixplicity.multiviewpager.MultiViewPager;

public class ChangeModelAct extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_model);

        ImageView bg = (ImageView) findViewById(R.id.bg);
        bg.setImageBitmap(DressingAct.changeModelBackground);

        ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DressingAct.changeModelBackground!=null){
                    // Taken off the screen first: a recycled bitmap cannot be drawn.
                    bg.setImageDrawable(null);
                    DressingAct.changeModelBackground.recycle();
                }
                DressingAct.mCombModel.clear();
                Intent intent = new Intent();
                intent.putExtra("msg", -1);
                setResult(300, intent);
                finish();
            }
        });


        MultiViewPager pager = (MultiViewPager) findViewById(R.id.pager);
        // Reads mCombModel live on each call, so the list has to stay filled while the pager is
        // shown; it is cleared only on the way out.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return DressingAct.mCombModel.size();
            }

            @Override
            public Fragment getItem(int position) {
                return PageFragment.create(DressingAct.mCombModel.get(position), position);
            }
        };
        pager.setAdapter(adapter);
        pager.setCurrentItem(DressingAct.modelPos);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles only the first Back event of a held key; it mirrors the
        // close button by sending msg -1 with code 300.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (DressingAct.changeModelBackground!=null){
                ((ImageView) findViewById(R.id.bg)).setImageDrawable(null);
                DressingAct.changeModelBackground.recycle();
            }
            DressingAct.mCombModel.clear();
            Intent intent = new Intent();
            intent.putExtra("msg", -1);
            setResult(300, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shrinks and fades pages as they move away from the centre, and hides pages that are more
     * than one page width away on either side.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @SuppressLint("NewApi")
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            Log.e("TAG", view + " , " + position + "");

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: position 0.1 gives a scale of 0.9, and on a 600 by 1000 page the
                // margins are 30 and 50, so the page shifts by -30 + 25 = -5 px. From position
                // 0.15 outward the scale stays at MIN_SCALE.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // The alpha below maps scale 0.85 to 1 onto alpha 0.5 to 1: a scale of 0.9 gives
                // 0.5 + (0.05 / 0.15) * 0.5, about 0.67.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }

        }
    }
}
