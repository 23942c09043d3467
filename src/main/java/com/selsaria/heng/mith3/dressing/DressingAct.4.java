package com.selsaria.heng.mith3.dressing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.BgHrListAdapter;
import com.selsaria.heng.mith3.adapters.ClearListAdapter;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearImageView;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.HorizontalListView;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.pixplicity.multiviewpager.MultiViewPager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dressing screen: a model with one image layer per clothing type, a pager of clothing categories,
 * a catalog list, a click-history list and background choices. The public static lists and map
 * outlive any one instance and are read from outside this class.
 */
public class DressingAct extends AppCompatActivity implements SurfaceHolder.Callback, ClearListAdapter.Callback {

    private ImageView imgGlasses; //眼鏡
    private ImageView imgModel; //模特兒
    private ImageView imgSkirt; //裙子
    private ImageView imgDress; //洋裝
    private ImageView imgShoes; //鞋子
    private ImageView imgScarf; //圍巾
    private ImageView imgTop; //上衣
    private ImageView imgCoat; //外套
    private ImageView imgPant; //褲子
    private ImageView imgBag;//包包
    private ImageView imgTop4;//上衣(搭配第四層)
    private ImageView imgHair;//瀏海

    private ImageView imgBackground; //背景圖

    RelativeLayout boxMenu, boxTip, boxButtonSet, boxModelSet, boxBgModelSet, boxChange, boxMainMenu, boxMessage; //選單
    RelativeLayout boxHistory, boxClose, boxColor, boxShopping, boxMItem, boxFlower, boxStore, boxApparelSet, boxListView; //Menu
    RelativeLayout boxShare, boxSave;

    /**
     * One entry per clothing category. The order here sets the pager's page order and must match
     * the cases in moveTab.
     */
    public static ArrayList<WearImageView> mWearALL = new ArrayList<WearImageView>();
    /**
     * goodsOne clears this map and then swaps in a new one, so readers should fetch the field
     * again rather than keep a reference.
     */
    public static Map<String, Object> mGetGoodsOne = new HashMap<String, Object>();
    List<Map<String, Object>> mClickGoods = new ArrayList<Map<String, Object>>();
    ListView mClearList;
    ClearListAdapter mClearAdapter;
    public static List<WearCompos> mCombinationObject = new ArrayList<WearCompos>();

    //ㄎ型RecycleView
    GridLayoutManager mGridLayoutManager;
    RecyclerView mRecyclerView;
    TextView boxLeftBlank, boxRightBlank; //左右兩端空白處
    LinearLayout boxUnderneath;
    RelativeLayout boxLoading;

    ImageView btnCounterClockwise, btnClockwise, btnHistory; //逆時針,順時針旋轉,顯示閉合
    ImageView btnColor, btnInfo, btnLove, btnM, btnSwitchCamera, btnMore; //服裝選項
    ImageView btnBackMain, btnChangeModel, btnChangeBg, btnChange, btnZoomIn; //主選單按鈕
    ImageView btnRating, imgRatingGrade; //評等

    RelativeLayout boxTake, bgFrame; //拍照
    ImageView btnDoTake, btnCloseTakePhoto, btnCloseBg, btnSaveBg; //拍照時各按鈕
    TextView txtScore, tipWord;
    ImageView tipImage, imgForbid, imgArrow;
    DrawerLayout mDrawerLayout;

    ProgressDialog dialog;
    WearType type,cate;
    MultiViewPager pager;
    String Pic2;

    /**
     * Stay 0 until assigned. If they are still 0 when initLayout runs, the model box gets size 0x0
     * and the score text sits at 0,0.
     */
    int width = 0;
    int height = 0;
    GridLayoutManager mColorGridLayoutManager,mRecordGridLayoutManager;
    RecyclerView mColorRecyclerView, mRecordRecyclerView;
    ColorRecycleViewAdapter mColorRecycleViewAdapter;
    RecordRecycleViewAdapter mRecordRecycleViewAdapter;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    BgHrListAdapter mBgHrListAdapter;
    HorizontalListView materialHorizontalListView;
    List<JSONObject> mTop, mPant, mCoat, mSkirt, mDress, mShoes, mScarf, mGlasses, mBag, mBackground;

    TextView btnLibrary, btnTakePhoto, btnPicture;
    TextView lineLibrary, lineTakePhoto, linePicture;


    /**
     * pos must follow the order in which initAdapter fills mWearALL (0 TOP ... 8 BAG). Any other
     * value still moves the pager and refreshes the catalog, but leaves cate and the list as they
     * were.
     */
    public void moveTab(int pos) {
        pager.setCurrentItem(pos);
        switch (pos) {
            case 0:
                cate = WearType.TOP;
                mCatalogRecycleViewAdapter.setList(mTop);
                break;
            case 1:
                cate = WearType.PANT;
                mCatalogRecycleViewAdapter.setList(mPant);
                break;
            case 2:
                cate = WearType.COAT;
                mCatalogRecycleViewAdapter.setList(mCoat);
                break;
            case 3:
                cate = WearType.SKIRT;
                mCatalogRecycleViewAdapter.setList(mSkirt);
                break;
            case 4:
                cate = WearType.DRESS;
                mCatalogRecycleViewAdapter.setList(mDress);
                break;
            case 5:
                cate = WearType.SHOES;
                mCatalogRecycleViewAdapter.setList(mShoes);
                break;
            case 6:
                cate = WearType.SCARF;
                mCatalogRecycleViewAdapter.setList(mScarf);
                break;
            case 7:
                cate = WearType.GLASSES;
                mCatalogRecycleViewAdapter.setList(mGlasses);
                break;
            case 8:
                cate = WearType.BAG;
                mCatalogRecycleViewAdapter.setList(mBag);
                break;
        }
        // Runs for every pos, including values outside 0..8.
        mCatalogRecycleViewAdapter.notifyDataSetChanged();
    }

    /*
    初始化各列表與配接器
     */
    private void initAdapter() {
        mClearList = (ListView) findViewById(R.id.listView);
        // Shares the static mCombinationObject list, so changes made elsewhere show up here after
        // a refresh.
        mClearAdapter = new ClearListAdapter(this, mCombinationObject, this);
        mClearList.setDivider(null);
        mClearList.setAdapter(mClearAdapter);

        //每種服裝類別一頁
        mWearALL.clear();
        mWearALL.add(new WearImageView(WearType.TOP));
        mWearALL.add(new WearImageView(WearType.PANT));
        mWearALL.add(new WearImageView(WearType.COAT));
        mWearALL.add(new WearImageView(WearType.SKIRT));
        mWearALL.add(new WearImageView(WearType.DRESS));
        mWearALL.add(new WearImageView(WearType.SHOES));
        mWearALL.add(new WearImageView(WearType.SCARF));
        mWearALL.add(new WearImageView(WearType.GLASSES));
        mWearALL.add(new WearImageView(WearType.BAG));

        pager = (MultiViewPager) findViewById(R.id.pager);
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Read on every call, so the page count follows mWearALL (9 after initAdapter).
                return mWearALL.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Only the index is passed. The fragment has to map it back through mWearALL's
                // order.
                return OptionFragment.create(position);
            }
        };
        pager.setAdapter(adapter);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this);
        // Page 0 is TOP, so the catalog starts with the same list moveTab(0) would pick.
        mCatalogRecycleViewAdapter.setList(mTop);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);

        mRecordRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_history);
        mRecordGridLayoutManager = new GridLayoutManager(this, 1);
        mRecordRecyclerView.setLayoutManager(mRecordGridLayoutManager);
        mRecordRecycleViewAdapter = new RecordRecycleViewAdapter(this);
        // The adapter gets the same list object that ListGoodsClick clears, so a clear empties
        // what it shows.
        mRecordRecycleViewAdapter.setList(mClickGoods);
        mRecordGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecordRecyclerView.setAdapter(mRecordRecycleViewAdapter);

        //背景素材
        materialHorizontalListView = (HorizontalListView) findViewById(R.id.material_HorizontalListView);
        mBgHrListAdapter = new BgHrListAdapter(this, mBackground);
        materialHorizontalListView.setAdapter(mBgHrListAdapter);
        materialHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mBackground directly, so the adapter must show that list in the
                // same order.
                JSONObject object = mBackground.get(position);
                try {
                    // This local hides the field Pic2, which is not updated here. If the "Pic2"
                    // key is missing, the background stays unchanged and only the stack trace is
                    // printed.
                    String Pic2 = object.getString("Pic2");
                    showGlide(Pic2, imgBackground);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mColorRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_color);
        mColorGridLayoutManager = new GridLayoutManager(this, 1);
        mColorRecyclerView.setLayoutManager(mColorGridLayoutManager);
        mColorRecycleViewAdapter = new ColorRecycleViewAdapter(this);
        mColorGridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mColorRecyclerView.setAdapter(mColorRecycleViewAdapter);
    }

    /*
    綁定畫面元件
     */
    private void initLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        boxLoading = (RelativeLayout) findViewById(R.id.box_loading);
        boxBgModelSet = (RelativeLayout) findViewById(R.id.box_bg_model_set);
        boxModelSet = (RelativeLayout) findViewById(R.id.box_model_set);

        //模特兒區維持 1080:1920 比例
        ViewGroup.LayoutParams paramsImageStore = boxModelSet.getLayoutParams();
        paramsImageStore.width = height * 1080 / 1920;
        paramsImageStore.height = height;
        boxModelSet.setLayoutParams(paramsImageStore);

        imgBackground = (ImageView) findViewById(R.id.image_bg);
        imgGlasses = (ImageView) findViewById(R.id.img_glasses);
        imgModel = (ImageView) findViewById(R.id.img_model);
        imgSkirt = (ImageView) findViewById(R.id.img_skirt);
        imgDress = (ImageView) findViewById(R.id.img_dress);
        imgShoes = (ImageView) findViewById(R.id.img_shoes);
        imgScarf = (ImageView) findViewById(R.id.img_scarf);
        imgCoat = (ImageView) findViewById(R.id.img_coat);
        imgPant = (ImageView) findViewById(R.id.img_pant);
        imgBag = (ImageView) findViewById(R.id.img_bag);
        imgTop = (ImageView) findViewById(R.id.img_top);
        imgTop4 = (ImageView) findViewById(R.id.img_top_4);
        imgHair = (ImageView) findViewById(R.id.img_hair);
        boxLeftBlank = (TextView) findViewById(R.id.box_left_blank);
        boxRightBlank = (TextView) findViewById(R.id.box_right_blank);
        boxButtonSet = (RelativeLayout) findViewById(R.id.box_button_set);
        btnBackMain = (ImageView) findViewById(R.id.btn_back_main);
        boxMenu = (RelativeLayout) findViewById(R.id.box_menu);
        boxMainMenu = (RelativeLayout) findViewById(R.id.box_main_menu);
        boxMessage = (RelativeLayout) findViewById(R.id.box_message);
        boxShare = (RelativeLayout) findViewById(R.id.box_share);
        boxSave = (RelativeLayout) findViewById(R.id.box_save);
        btnMore = (ImageView) findViewById(R.id.btn_more);
        boxTip = (RelativeLayout) findViewById(R.id.box_tip);
        tipWord = (TextView) findViewById(R.id.tip_word);
        txtScore = (TextView) findViewById(R.id.score);
        tipImage = (ImageView) findViewById(R.id.good_rating);
        btnRating = (ImageView) findViewById(R.id.btn_rating);
        imgRatingGrade = (ImageView) findViewById(R.id.img_rating_grade);
        // Places the score at 73% of width and 63% of height. For example, 1080x1920 gives x 788.4
        // and y 1209.6.
        txtScore.setX((float) (width * 0.73));
        txtScore.setY((float) (height * 0.63));
        btnCounterClockwise = (ImageView) findViewById(R.id.btn_counterclockwise);
        btnClockwise = (ImageView) findViewById(R.id.btn_clockwise);
        btnHistory = (ImageView) findViewById(R.id.btn_history);
        boxHistory = (RelativeLayout) findViewById(R.id.box_history);
        boxClose = (RelativeLayout) findViewById(R.id.box_close);
        boxChange = (RelativeLayout) findViewById(R.id.box_change);
        btnChangeModel = (ImageView) findViewById(R.id.btn_change_model);
        btnChangeBg = (ImageView) findViewById(R.id.btn_change_bg);
        btnChange = (ImageView) findViewById(R.id.btn_change);
        btnZoomIn = (ImageView) findViewById(R.id.btn_zoom_in);
        boxUnderneath = (LinearLayout) findViewById(R.id.box_underneath);
        boxColor = (RelativeLayout) findViewById(R.id.box_color);
        imgArrow = (ImageView) findViewById(R.id.img_arrow);
        btnColor = (ImageView) findViewById(R.id.btn_color);
        btnInfo = (ImageView) findViewById(R.id.btn_info);
        btnLove = (ImageView) findViewById(R.id.btn_love);
        btnM = (ImageView) findViewById(R.id.btn_m);
        boxShopping = (RelativeLayout) findViewById(R.id.box_shopping);
        boxFlower = (RelativeLayout) findViewById(R.id.box_flower);
        boxMItem = (RelativeLayout) findViewById(R.id.box_m_item);
        boxStore = (RelativeLayout) findViewById(R.id.box_store);
        boxApparelSet = (RelativeLayout) findViewById(R.id.box_apparel_set);
        boxListView = (RelativeLayout) findViewById(R.id.box_listView);
        btnCloseBg = (ImageView) findViewById(R.id.btn_close_bg);
        btnSaveBg = (ImageView) findViewById(R.id.btn_save_bg);
        btnDoTake = (ImageView) findViewById(R.id.btn_do_take);
        imgForbid = (ImageView) findViewById(R.id.img_forbid);
        btnCloseTakePhoto = (ImageView) findViewById(R.id.btn_close_take_photo);
        btnSwitchCamera = (ImageView) findViewById(R.id.btn_switch_camera);
        bgFrame = (RelativeLayout) findViewById(R.id.box_frame);
        boxTake = (RelativeLayout) findViewById(R.id.box_take);
        btnLibrary = (TextView) findViewById(R.id.btn_material_library);
        btnTakePhoto = (TextView) findViewById(R.id.btn_take_photo);
        btnPicture = (TextView) findViewById(R.id.btn_my_picture);
        lineLibrary = (TextView) findViewById(R.id.material_library_line);
        lineTakePhoto = (TextView) findViewById(R.id.take_photo_line);
        linePicture = (TextView) findViewById(R.id.my_picture_line);
    }

    /*
    商品點擊紀錄列表
     */
    public void ListGoodsClick() {
        // The history list is emptied before the request. If the reply lacks "Success", it stays
        // empty after the refresh below.
        mClickGoods.clear();
        Map<String, String> p = new HashMap<>();
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        System.out.println(p);
        Log.d("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        RemoteClient.post(this, "http://app.example/webapi/List_GoodsClick", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {

                System.out.println(data);
                // dialog may still be the one opened by goodsOne, so any finished request closes
                // it.
                if (dialog != null) dialog.dismiss();
                try {
                    if (data.has("Success")) {
                        JSONArray arr = data.getJSONArray("list");
                        // Replaces the list object rather than filling the old one, so the adapter
                        // must be handed the new list.
                        mClickGoods = AppUtils.toMapList(arr);
                        mRecordRecycleViewAdapter.setList(mClickGoods);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when "Success" is missing or parsing fails, so the list shows whatever
                // mClickGoods holds.
                mRecordRecycleViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(String errorBody) {
                // On failure the list is not refreshed.
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    /*
    新增商品點擊紀錄
     */
    public void goodsClick(String GoodsId) {
        // Unlike ListGoodsClick, the old history is not cleared, so it stays visible until the
        // reply arrives.
        Map<String, String> p = new HashMap<>();
        p.put("From", "android");
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        p.put("ClickType", "1");
        p.put("GoodsId", GoodsId);
        System.out.println(p);
        RemoteClient.post(this, "http://app.example/webapi/Insert_GoodsClick", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {

                System.out.println(data);
                if (dialog != null) dialog.dismiss();
                try {
                    if (data.has("Success")) {
                        JSONArray arr = data.getJSONArray("list");
                        mClickGoods = AppUtils.toMapList(arr);
                        mRecordRecycleViewAdapter.setList(mClickGoods);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mRecordRecycleViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    /*
    商品明細
     */
    public void goodsOne(String GoodsId, int hasCate) {
        // Emptied before the request, so readers see an empty map until a reply arrives, and keep
        // seeing it if the request fails.
        mGetGoodsOne.clear();
        Map<String, String> p = new HashMap<>();
        p.put("Pic_Size", "Big");
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        p.put("GoodsId", GoodsId);
        System.out.println(p);
        if(hasCate == 1){
            dialog = ProgressDialog.show(this,null,"讀取中",true);
            // Cancelable, so the user can close the dialog even if no reply ever dismisses it.
            dialog.setCancelable(true);
        }
        RemoteClient.post(this, "http://app.example/webapi/Get_GoodsOne", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {

                System.out.println(data);
                try {
                    // Stores the whole reply, not just the picture list.
                    mGetGoodsOne = AppUtils.toMap(data);
                    if(hasCate == 1){
                        List<String> mPicture = new ArrayList<String>();
                        JSONArray arr = data.getJSONArray("PicList");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jo = arr.getJSONObject(i);
                            int type = jo.getInt("Type");
                            // Only pictures of Type 1 count toward deciding whether the detail
                            // screen opens.
                            if (type == 1) {
                                mPicture.add(jo.getString("Pic"));
                            }
                        }
                        // The detail screen opens only if at least one Type 1 picture exists. It
                        // receives only GoodsId, not the parsed reply.
                        if(mPicture.size() > 0){
                            Intent intent = new Intent(DressingAct.this,CatalogItemDetailAct.class);
                            intent.putExtra("GoodsId",GoodsId);
                            startActivity(intent);
                        }else{
                            Toast.makeText(DressingAct.this,"無商品資訊",Toast.LENGTH_SHORT).show();
                        }
                        // Reached only when the hasCate 1 branch finishes parsing. If the JSON
                        // throws first, the dialog stays open until cancelled.
                        if (dialog != null) dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null) dialog.dismiss();
            }
        });
    }

}
