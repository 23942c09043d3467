/*
 * Shows the pictures and favourite state of one goods item that DressingAct has already loaded
 * into its shared mGetGoodsOne map. onCreate keeps only the Type 1 pictures for a ViewPager and
 * reads IsFavorite into hasLove, which sets the like icon. The left and right arrows move the
 * pager, and every move calls showButton so the arrows hide at either end. The like button sends
 * an insert or remove request depending on hasLove, and only a reply that contains Success changes
 * hasLove and the icon. goodsOne reloads the record from the server and rebuilds the pager
 * adapter.
 */
package com.selsaria.heng.mith3.dressing;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.PagerViewAdapter;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogItemDetailAct extends AppCompatActivity {

    PagerViewAdapter mPagerAdapter;
    ViewPager mViewPager;
    ImageView btnClose;
    ImageView btnRight;
    ImageView btnLeft;
    ImageView btnLike;
    /**
     * Picture URLs in PicList order, holding only entries whose Type is 1. The pager adapter is
     * built on this list, and showButton uses its size to decide which arrows to show.
     */
    List<String> mPicture = new ArrayList<>();
    /**
     * Holds the favourite state that the like button toggles. It is set from the loaded record,
     * and after that it changes only when the server's reply contains Success, so a failed request
     * leaves it as it was.
     */
    boolean hasLove = false;
    /**
     * Stays null when the intent has no GoodsId extra, and is then sent as null in every request.
     */
    String goodsId;
    /**
     * Shared by all three requests. Each new request replaces the reference, so the callbacks
     * dismiss whichever dialog was shown most recently.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catelog_item_detail);

        if (getIntent() != null && getIntent().hasExtra("GoodsId")) {
            goodsId = getIntent().getStringExtra("GoodsId");
        }

        btnLike = (ImageView) findViewById(R.id.btn_like);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state picks the opposite action: a favourited item is removed, and
                // any other item is added.
                if (hasLove) {
                    removeGoodsFavorite();
                } else {
                    insertGoodsFavorite();
                }
            }
        });

        // Requires DressingAct.mGetGoodsOne to hold the detail record before this activity starts.
        // Its PicList entry must be a list of maps, or the cast and the loop fail.
        List<Map<String, Object>> list = (List<Map<String, Object>>) DressingAct.mGetGoodsOne.get("PicList");

        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            int type = SimpleUtil.getInt(map, "Type");
            // Only Type 1 entries become pages. For example, a PicList with types 1, 2, 1 gives
            // two pages.
            if (type == 1) {
                mPicture.add(SimpleUtil.getString(map, "Pic"));
            }
        }

        // IsFavorite is compared here as the text "true", while goodsOne reads it as a JSON
        // boolean.
        if (SimpleUtil.getString(DressingAct.mGetGoodsOne, "IsFavorite").equals("true")) {
            hasLove = true;
            btnLike.setImageResource(R.mipmap.collection);
        } else {
            hasLove = false;
            btnLike.setImageResource(R.mipmap.no_collection);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping moves the page without touching the arrows, so the arrows are refreshed
                // here as well.
                showButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter must be built after mPicture is filled, because it receives the list that
        // already holds the filtered pictures.
        mPagerAdapter = new PagerViewAdapter(this, mPicture);
        mViewPager.setAdapter(mPagerAdapter);

        btnClose = (ImageView) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                showButton();
            }
        });

        btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                showButton();
            }
        });

        // Sets the arrows for the first page before any swipe or click happens.
        showButton();

    }

    /**
     * Picks arrow visibility from the current page and the picture count. With three pictures:
     * page 0 hides left, page 1 shows both, and page 2 hides right.
     */
    public void showButton() {
        Log.d("Pos", String.valueOf(mViewPager.getCurrentItem()));
        // This test comes first because with a single picture, page 0 is both the first and the
        // last page, so both arrows must be hidden.
        if (mPicture.size() == 1) {
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        } else if (mViewPager.getCurrentItem() == mPicture.size() - 1) {
            btnRight.setVisibility(View.GONE);
            btnLeft.setVisibility(View.VISIBLE);
        } else if (mViewPager.getCurrentItem() == 0) {
            btnRight.setVisibility(View.VISIBLE);
            btnLeft.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the stored volunteer id and goodsId to add a favourite, behind a cancellable progress
     * dialog. A failure only dismisses the dialog, so the icon and hasLove stay unchanged.
     */
    public void insertGoodsFavorite() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("VolunteersId", AppUtils.getSP(CatalogItemDetailAct.this, "volunteers_id"));
        p.put("GoodsId", goodsId);
        System.out.println(p);
        dialog = ProgressDialog.show(CatalogItemDetailAct.this, null, "讀取中", true);
        dialog.setCancelable(true);

        System.out.println(p);
        RemoteClient.post(CatalogItemDetailAct.this, "https://api.example/webapi/Insert_GoodsFavorite", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

                if (dialog != null) {
                    dialog.dismiss();
                }

                // Only the presence of the Success key is checked, not its value.
                if (data.has("Success")) {
                    hasLove = true;
                    btnLike.setImageResource(R.mipmap.collection);
                    Toast.makeText(CatalogItemDetailAct.this, "已加入收藏", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Mirrors insertGoodsFavorite but removes the favourite. A successful reply clears hasLove and
     * shows the empty icon.
     */
    public void removeGoodsFavorite() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("VolunteersId", AppUtils.getSP(CatalogItemDetailAct.this, "volunteers_id"));
        p.put("GoodsId", goodsId);
        System.out.println(p);
        dialog = ProgressDialog.show(CatalogItemDetailAct.this, null, "讀取中", true);
        dialog.setCancelable(true);

        System.out.println(p);
        RemoteClient.post(CatalogItemDetailAct.this, "https://api.example/webapi/Remove_GoodsFavorite", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

                if (dialog != null) {
                    dialog.dismiss();
                }

                if (data.has("Success")) {
                    hasLove = false;
                    btnLike.setImageResource(R.mipmap.no_collection);
                    Toast.makeText(CatalogItemDetailAct.this, "已取消收藏", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Clears the shared record, then requests it again with Pic_Size set to Big. On success the
     * reply replaces the shared map, its Type 1 pictures are appended to mPicture, and the
     * favourite state is set from IsFavorite.
     */
    public void goodsOne() {
        DressingAct.mGetGoodsOne.clear();
        Map<String, String> p = new HashMap<String, String>();
        p.put("Pic_Size", "Big");
        p.put("VolunteersId", AppUtils.getSP(CatalogItemDetailAct.this, "volunteers_id"));
        p.put("GoodsId", goodsId);
        System.out.println(p);
        dialog = ProgressDialog.show(CatalogItemDetailAct.this, null, "讀取中", true);
        dialog.setCancelable(true);

        System.out.println(p);
        RemoteClient.post(CatalogItemDetailAct.this, "https://api.example/webapi/Get_GoodsOne", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

                if (dialog != null) {
                    dialog.dismiss();
                }

                try {

                    // The shared map is replaced before PicList is parsed, so it holds the new
                    // reply even if parsing stops on a JSONException.
                    DressingAct.mGetGoodsOne = AppUtils.toMap(data);
                    JSONArray arr = data.getJSONArray("PicList");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        int type = jo.getInt("Type");
                        if (type == 1) {
                            mPicture.add(jo.getString("Pic"));
                        }
                    }

                    boolean isFavorite = data.getBoolean("IsFavorite");
                    if (isFavorite) {
                        hasLove = true;
                        btnLike.setImageResource(R.mipmap.collection);
                    } else {
                        hasLove = false;
                        btnLike.setImageResource(R.mipmap.no_collection);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a JSONException, so the pager shows whatever pictures were added
                // before parsing stopped.
                mPagerAdapter = new PagerViewAdapter(CatalogItemDetailAct.this, mPicture);
                mViewPager.setAdapter(mPagerAdapter);

            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


}
