/*
 * Pages through a group's pictures received as the "json" extra. onCreate parses that JSON, keeps
 * the Pic values of picList entries whose Type is 1 in mPicture, and hands that list to a
 * PagerViewAdapter on the ViewPager. The close button finishes, the like button is hidden, and the
 * left and right arrows move one page with animation. showButton hides whichever arrow would step
 * past either end, and it runs after every page change.
 */
package com.selsaria.heng.mith3.seeCatalog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.PagerViewAdapter;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogItemImageAct extends AppCompatActivity{

    ViewPager mViewPager;
    PagerViewAdapter mPagerAdapter;
    ImageView btnLike;
    ImageView btnClose;
    ImageView btnLeft;
    ImageView btnRight;
    List<String> mPicture = new ArrayList<String>();
    List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catelog_item_detail);

        if (getIntent() != null && getIntent().hasExtra("json")) {
            String json = getIntent().getStringExtra("json");
            try {
                JSONObject jo = new JSONObject(json);
                Map<String, Object> items = AppUtils.toMap(jo);
                // If the extra is absent or unparsable, picList stays the empty list from its
                // initializer and no pictures are added.
                picList = (List<Map<String, Object>>) items.get("picList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This Type 1 filter matches the check CatalogItemAct makes before opening this screen.
        for (Map<String, Object> pic: picList) {
            if (SimpleUtil.getInt(pic, "Type") == 1) {
                mPicture.add(SimpleUtil.getString(pic, "Pic"));
            }
        }

        btnClose=(ImageView)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnLike=(ImageView)findViewById(R.id.btn_like);
        btnLike.setVisibility(View.GONE);


        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        // onPageSelected refreshes the arrows after swipes too, not only after arrow taps.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                showButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPagerAdapter = new PagerViewAdapter(this,mPicture);
        mViewPager.setAdapter(mPagerAdapter);
        btnRight = (ImageView)findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ViewPager clamps the target index to the valid range, so a step past either end
                // stays on the same page.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
                showButton();
            }
        });
        btnLeft = (ImageView)findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1, true);
                showButton();
            }
        });


        // Sets the arrows for the first page before any page change fires.
        showButton();
    }

    /**
     * Sets arrow visibility from the current index and picture count: with three pictures, page 0
     * shows only right, page 1 shows both, and page 2 shows only left, while a single picture
     * shows neither.
     */
    public void showButton(){

        if(mPicture.size() ==1){
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        }else if(mViewPager.getCurrentItem() == mPicture.size()-1){
            btnRight.setVisibility(View.GONE);
            btnLeft.setVisibility(View.VISIBLE);
        }else if (mViewPager.getCurrentItem() == 0){
            btnRight.setVisibility(View.VISIBLE);
            btnLeft.setVisibility(View.GONE);
        }else {
            btnRight.setVisibility(View.VISIBLE);
            btnLeft.setVisibility(View.VISIBLE);
        }

    }

}
