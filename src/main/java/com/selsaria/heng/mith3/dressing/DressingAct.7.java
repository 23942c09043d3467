package com.selsaria.heng.mith3.dressing;

import android.content.Context;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.ClearListAdapter;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.SimpleUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DressingAct extends AppCompatActivity
    implements SurfaceHolder.Callback, ClearListAdapter.Callback{

    /**
     * Static, so the model list is shared by every instance of this activity.
     */
    public static List<JSONObject> mModel = new ArrayList<>();
    List<JSONObject> mReModel;
    int nWidth, height, width, hasRule;
    String GoodsId, SN, Pic2, Pic3, Pic4, Pic5, Pic6, code, pattern;
    WearType type;
    Map<String, Object> mAllData;
    public static int modelPos = 0;
    DrawerLayout mDrawerLayout;
    List<WearCompos> mTransitionObject;
    HashMap<WearType, Integer> mTransitionWearMap;


    static HashMap<WearType, Integer> wearMap = new HashMap<WearType, Integer>();

    /**
     * Static set of types for which a tap also calls goodsOne.
     */
    public static HashMap<WearType,Integer> clickType = new HashMap<>();

    private void setInitialStyle() {
        // These collections are static and outlive the activity instance, so they are cleared
        // before the outfit is rebuilt.
        wearMap.clear();
        mCombinationObject.clear();

        JSONObject m;
        boolean Default;
        String Pic1, Pic2;
        JSONArray arr;

        try {
            // MODEL is registered first. When a Default model exists, its entry is the first one
            // added, and later loops that start at index 1 rely on that.
            wearMap.put(WearType.MODEL, 2);
            WearCompos w = new WearCompos();
            w.type = WearType.MODEL;

            // If several models are marked Default, modelPos and the fields of w end up with the
            // last one.
            for (int i = 0; i < mModel.size(); i++) {
                m = mModel.get(i);
                Default = m.getBoolean("Default");
                if (Default) {
                    modelPos = i;
                    Pic1 = m.getString("Pic1");
                    Pic2 = m.getString("Pic2");
                    w.SN = m.getString("SN");
                    w.model = Pic2;
                    w.hair = Pic1;
                    w.hasRule = 0;
                    mCombinationObject.add(w);
                }
            }
            // A non-empty selected set replaces the per-category defaults entirely.
            if (mSelectSet != null && mSelectSet.length() != 0) {
                arr = mSelectSet.getJSONArray("goodsList");

                for (int j=0; j<arr.length(); j++) {
                    JSONObject jo1 = arr.getJSONObject(j);
                    String pattern = jo1.getString("Pattern");
                    jo1.getString("GoodsId");
                    // Only patterns T, P, C, S and D are marked rule-bound. Every other pattern
                    // gets hasRule 0.
                    if (pattern.equals("T") || pattern.equals("P") || pattern.equals("C") || pattern.equals("S") || pattern.equals("D")) {
                        jo1.put("hasRule", 1);
                    } else {
                        jo1.put("hasRule", 0);
                    }
                    initClothes(jo1, whichType(pattern));
                }
            } else {
                for (int j = 0; j < mTop.size(); j++) {
                    m = mTop.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.TOP);
                    }
                }

                for (int j = 0; j < mPant.size(); j++) {
                    m = mPant.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.PANT);
                    }
                }

                for (int j = 0; j < mCoat.size(); j++) {
                    m = mCoat.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.COAT);
                    }
                }

                for (int j = 0; j < mSkirt.size(); j++) {
                    m = mSkirt.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.SKIRT);
                    }
                }

                for (int j = 0; j < mDress.size(); j++) {
                    m = mDress.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.DRESS);
                    }
                }

                for (int j = 0; j < mShoes.size(); j++) {
                    m = mShoes.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.SHOES);
                    }
                }

                for (int j = 0; j < mScarf.size(); j++) {
                    m = mScarf.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.SCARF);
                    }
                }

                for (int j = 0; j < mGlasses.size(); j++) {
                    m = mGlasses.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.GLASSES);
                    }
                }

                for (int j = 0; j < mBag.size(); j++) {
                    m = mBag.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.BAG);
                    }
                }
            }

            System.out.print(mCombinationObject);
            Log.d("TotalCount", String.valueOf(mCombinationObject.size()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs only when something besides the first entry was added.
        if (mCombinationObject.size() > 1) {
            String q = "";
            // Starts at 1 because index 0 holds the MODEL entry when a Default model exists. Codes
            // of entries with hasRule 1 are joined with '+'. For example, codes "T01" and "P02"
            // give "T01+P02", and hasRule 0 entries add nothing.
            for (int i = 1; i < mCombinationObject.size(); i ++) {
                int rule = mCombinationObject.get(i).hasRule;
                if (rule == 1) {
                    String part = mCombinationObject.get(i).code;
                    if (i == 1) {
                        q = part;
                    } else {
                        if (q.length() != 0) {
                            q = q + '+' + part;
                        } else {
                            q = part;
                        }
                    }
                }
            }
            showModel();
            wearLogic(3, q, 0, null);
        }
    }

    List<JSONObject> mTop;
    List<JSONObject> mPant;
    List<JSONObject> mCoat;
    List<JSONObject> mSkirt;
    List<JSONObject> mDress;
    List<JSONObject> mShoes;
    List<JSONObject> mScarf;
    List<JSONObject> mGlasses;
    List<JSONObject> mBag;
    JSONObject mSelectSet;

    String Pic1;

    /**
     * The current outfit is static and shared across instances. When a Default model exists, entry
     * 0 is the MODEL entry.
     */
    public static List<WearCompos> mCombinationObject = new ArrayList<>();

    /**
     * Does blocking network and file I/O, so it must run off the main thread. ModelJpg is the
     * thread that calls it. mReModel must be assigned before this runs.
     */
    public void setPreReadModel() {
        if (mModel.size() != 0) {
            for (int i = 0; i < mModel.size(); i++) {
                try {
                    String Pic1 = mModel.get(i).getString("Pic1");
                    // Each model's Pic1 and then Pic2 is downloaded into the private Images
                    // directory.
                    final File file1 = getNewFile(this, Pic1);
                    String Pic1Str = Pic1;
                    try {
                        URL url1 = new URL(Pic1Str);
                        InputStream input1 = (InputStream) url1.getContent();
                        OutputStream output1 = new FileOutputStream(file1);
                        // Copies in 2 KB chunks until read returns -1.
                        byte[] buffer1 = new byte[1024 * 2];
                        int readCount1 = 0;

                        while ((readCount1 = input1.read(buffer1)) != -1) {
                            output1.write(buffer1, 0, readCount1);
                        }
                        input1.close();
                        output1.close();

                        String Pic2 = mModel.get(i).getString("Pic2");
                        final File file2 = getNewFile(this, Pic2);
                        String Pic2Str = Pic2;
                        URL url2 = new URL(Pic2Str);
                        InputStream input2 = (InputStream) url2.getContent();
                        OutputStream output2 = new FileOutputStream(file2);
                        byte[] buffer2 = new byte[1024 * 2];
                        int readCount2 = 0;

                        while ((readCount2 = input2.read(buffer2)) != -1) {
                            output2.write(buffer2, 0, readCount2);
                        }
                        input2.close();
                        output2.close();

                        // An entry is added only when both downloads succeed. After a failure,
                        // positions in mReModel no longer line up with positions in mModel.
                        JSONObject jo = new JSONObject();
                        jo.put("Pic1", file1.getAbsolutePath());
                        jo.put("Pic2", file2.getAbsolutePath());
                        mReModel.add(jo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Background thread that runs the model image downloads.
     */
    public class ModelJpg extends Thread {
        @Override
        public void run() {
            setPreReadModel();
        }
    }

    /**
     * Lists goods in the drawer. A tap puts the chosen item into the current outfit.
     */
    public class RecordRecycleViewAdapter extends RecyclerView.Adapter<RecordRecycleViewAdapter.ViewHolder> {
        Context mContext;
        List<Map<String, Object>> mList;

        public RecordRecycleViewAdapter(Context ctx) {
            mContext = ctx;
            mList = new ArrayList<>();
        }
        /**
         * Replaces the list by reference and redraws every row.
         */
        public void setList(List<Map<String, Object>> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public RecordRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_item, null);
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView catalog;
            public RelativeLayout boxCatalog;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                catalog = (ImageView) itemLayoutView.findViewById(R.id.catalog);
                boxCatalog = (RelativeLayout) itemLayoutView.findViewById(R.id.box_catalog);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RecordRecycleViewAdapter.ViewHolder vh = (RecordRecycleViewAdapter.ViewHolder) holder;
            final Map<String, Object> m = mList.get(position);
            String Pic_Middle = SimpleUtil.getString(m, "Pic_Middle");
            final String goodsSN = SimpleUtil.getString(m, "GoodsSN");
            // Index 11 of GoodsSN is read as a one-letter category. The click handler maps T, P,
            // C, S, D, X, W, B and G to the matching list and WearType. GoodsSN must be at least
            // 12 characters long, or this throws when the row is bound.
            final String seePattern = goodsSN.substring(11,12);
            ViewGroup.LayoutParams par = vh.boxCatalog.getLayoutParams();
            // Each tile is square with sides at 95% of nWidth. For example, nWidth 400 gives a 380
            // by 380 tile.
            par.width = (int)((double)nWidth *0.95);
            par.height = par.width;
            vh.boxCatalog.setLayoutParams(par);

            ViewGroup.LayoutParams pic = vh.catalog.getLayoutParams();
            pic.width = (int)((double)nWidth *0.95);
            pic.height = pic.width;
            vh.catalog.setLayoutParams(pic);

            vh.catalog.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The image loads only when Pic_Middle is non-empty and not the text "null".
            if (!Pic_Middle.equals("null") && Pic_Middle.length() > 0) {
                showGlide(Pic_Middle, vh.catalog);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the right drawer before the outfit is changed.
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    List<JSONObject> mSeeGoods = new ArrayList<>();
                    // Clears every per-click field first. This stops values from an earlier click
                    // leaking in when the matched JSON lacks a key or no SN matches.
                    GoodsId = null;
                    SN = null;
                    Pic2 = null;
                    Pic3 = null;
                    Pic4 = null;
                    Pic5 = null;
                    Pic6 = null;
                    type = null;
                    hasRule = 0;
                    code = null;
                    mAllData = new HashMap<>();

                    // An unknown category letter leaves mSeeGoods empty and type null, so the loop
                    // below does nothing.
                    if (seePattern.equals("T")) {
                        mSeeGoods = mTop;
                        type = WearType.TOP;
                    } else if (seePattern.equals("P")) {
                        mSeeGoods = mPant;
                        type = WearType.PANT;
                    } else if (seePattern.equals("C")) {
                        mSeeGoods = mCoat;
                        type = WearType.COAT;
                    } else if (seePattern.equals("S")) {
                        mSeeGoods = mSkirt;
                        type = WearType.SKIRT;
                    } else if (seePattern.equals("D")) {
                        mSeeGoods = mDress;
                        type = WearType.DRESS;
                    } else if (seePattern.equals("X")) {
                        mSeeGoods = mShoes;
                        type = WearType.SHOES;
                    } else if (seePattern.equals("W")) {
                        mSeeGoods = mScarf;
                        type = WearType.SCARF;
                    } else if (seePattern.equals("B")) {
                        mSeeGoods = mBag;
                        type = WearType.BAG;
                    } else if (seePattern.equals("G")) {
                        mSeeGoods = mGlasses;
                        type = WearType.GLASSES;
                    }


                    // Finds the goods in the category list whose SN equals the tapped GoodsSN.
                    for (int j=0; j<mSeeGoods.size(); j++) {
                        JSONObject jo = mSeeGoods.get(j);
                        String sn;
                        try {
                            sn = jo.getString("SN");
                            if (goodsSN.equals(sn)) {
                                if (jo.has("GoodsId")) {
                                    GoodsId = jo.getString("GoodsId");
                                }

                                if (jo.has("GoodsSN")) {
                                    SN = jo.getString("SN");
                                }

                                if (jo.has("Pic2")) {
                                    Pic2 = jo.getString("Pic2");
                                }
                                if (jo.has("Pic3")) {
                                    Pic3 = jo.getString("Pic3");
                                }
                                if (jo.has("Pic4")) {
                                    Pic4 = jo.getString("Pic4");
                                }
                                if (jo.has("Pic5")) {
                                    Pic5 = jo.getString("Pic5");
                                }
                                if (jo.has("Pic6")) {
                                    Pic6 = jo.getString("Pic6");
                                }

                                hasRule = jo.getInt("hasRule");
                                if (hasRule == 1) {
                                    // For rule-bound goods, the code is the three characters at
                                    // indices 11 to 13 of GoodsSN, starting with the category
                                    // letter. GoodsSN therefore needs at least 14 characters here.
                                    code = jo.getString("GoodsSN").substring(11,14);
                                }

                                // The whole matched JSON object is kept as a map on the outfit
                                // entry.
                                mAllData = AppUtils.toMap(jo);

                                // goodsOne runs only for types already recorded in clickType.
                                if(clickType != null && clickType.containsKey(type)) {
                                    goodsOne(GoodsId,0);

                                }

                                // Goods without a rule replace the entry of the same type in
                                // place, or are appended and marked 2 in wearMap, and then the
                                // wear status is refreshed.
                                if (hasRule == 0) {
                                    if (wearMap.containsKey(type)) {
                                        int pos = -1;
                                        for (int i=0; i< mCombinationObject.size(); i++) {
                                            if (mCombinationObject.get(i).type.equals(type)) {
                                                pos = i;
                                            }
                                        }
                                        if (pos != -1) {
                                            mCombinationObject.get(pos).setGoodsId(GoodsId);
                                            mCombinationObject.get(pos).setSN(SN);
                                            mCombinationObject.get(pos).setId2(Pic2);
                                            mCombinationObject.get(pos).setId3(Pic3);
                                            mCombinationObject.get(pos).setId4(Pic4);
                                            mCombinationObject.get(pos).setId5(Pic5);
                                            mCombinationObject.get(pos).setId6(Pic6);
                                            mCombinationObject.get(pos).setCode(code);
                                            mCombinationObject.get(pos).setData(mAllData);

                                        }
                                    } else {
                                        WearCompos w = new WearCompos();
                                        w.GoodsId = GoodsId;
                                        w.SN = SN;
                                        w.type = type;
                                        w.Pic2 = Pic2;
                                        w.Pic3 = Pic3;
                                        w.Pic4 = Pic4;
                                        w.Pic5 = Pic5;
                                        w.Pic6 = Pic6;
                                        w.hasRule = hasRule;
                                        w.code = code;
                                        w.data = mAllData;
                                        mCombinationObject.add(w);
                                        wearMap.put(type, 2);
                                    }
                                    showModelWearStatus();
                                } else {
                                    // Rule-bound goods are not written into the outfit directly.
                                    // Instead the combined code string goes to wearLogic.
                                    String q ="";
                                    if (wearMap.containsKey(type)) {

                                        // Empties the snapshot before it is refilled.
                                        if (mTransitionObject.size() != 0) {
                                            mTransitionObject.clear();
                                            mTransitionObject = new ArrayList<>();
                                        }

                                        if (mTransitionWearMap.size() != 0) {
                                            mTransitionWearMap.clear();
                                            mTransitionWearMap = new HashMap<>();
                                        }

                                        // Takes a field-by-field snapshot of the current outfit
                                        // before any change, so the prior state survives the edits
                                        // below. Only entry 0 carries model and hair, so only it
                                        // copies them.
                                        for (int k = 0; k < mCombinationObject.size(); k++) {
                                            WearCompos w = new WearCompos();
                                            w.GoodsId = mCombinationObject.get(k).GoodsId;
                                            w.SN = mCombinationObject.get(k).SN;
                                            w.type = mCombinationObject.get(k).type;
                                            w.Pic2 = mCombinationObject.get(k).Pic2;
                                            w.Pic3 = mCombinationObject.get(k).Pic3;
                                            w.Pic4 = mCombinationObject.get(k).Pic4;
                                            w.Pic5 = mCombinationObject.get(k).Pic5;
                                            w.Pic6 = mCombinationObject.get(k).Pic6;
                                            w.hasRule = mCombinationObject.get(k).hasRule;
                                            w.code = mCombinationObject.get(k).code;
                                            if (k == 0) {
                                                w.model = mCombinationObject.get(k).model;
                                                w.hair = mCombinationObject.get(k).hair;
                                            }
                                            w.data = mCombinationObject.get(k).data;
                                            mTransitionObject.add(w);
                                        }
                                        // Copies wearMap as well, so both structures describe the
                                        // same prior state.
                                        Set<Map.Entry<WearType, Integer>> entrySet = wearMap.entrySet();
                                        for (Map.Entry<WearType, Integer> entry : entrySet) {
                                            mTransitionWearMap.put(entry.getKey(), entry.getValue());
                                        }

                                        // If several entries share the type, the last one wins.
                                        // The snapshot above is taken before its code is replaced,
                                        // so the order matters.
                                        int pos = -1;
                                        for (int i=0; i< mCombinationObject.size(); i++) {
                                            if (mCombinationObject.get(i).type.equals(type)) {
                                                pos = i;
                                            }
                                        }
                                        if (pos != -1) {
                                            mCombinationObject.get(pos).setCode(jo.getString("GoodsSN").substring(11,14));
                                        }

                                        for (int i=1; i<mCombinationObject.size(); i++) {
                                            int rule = mCombinationObject.get(i).hasRule;
                                            if (rule == 1) {
                                                String part = mCombinationObject.get(i).code;
                                                if (i == 1) {
                                                    q = part;
                                                } else {
                                                    if (q.length() != 0) {
                                                        q = q + '+' + part;
                                                    } else {
                                                        q = part;
                                                    }
                                                }
                                            }
                                        }

                                        // The first argument to wearLogic tells the call sites
                                        // apart: 3 for the initial style, 2 for replacing a worn
                                        // rule-bound type, and 1 for adding a new one. The third
                                        // argument is the replaced entry's position, or 0.
                                        wearLogic(2, q, pos, null);
                                    } else {
                                        // A new type is about to be added, so the snapshot is
                                        // refilled from the current outfit first.
                                        mTransitionObject.clear();
                                        mTransitionWearMap.clear();
                                        for (int k = 0; k < mCombinationObject.size(); k++) {
                                            WearCompos w = new WearCompos();
                                            w.GoodsId = mCombinationObject.get(k).GoodsId;
                                            w.SN = mCombinationObject.get(k).SN;
                                            w.type = mCombinationObject.get(k).type;

                                            w.Pic2 = mCombinationObject.get(k).Pic2;
                                            w.Pic3 = mCombinationObject.get(k).Pic3;
                                            w.Pic4 = mCombinationObject.get(k).Pic4;
                                            w.Pic5 = mCombinationObject.get(k).Pic5;
                                            w.Pic6 = mCombinationObject.get(k).Pic6;
                                            w.hasRule = mCombinationObject.get(k).hasRule;
                                            w.code = mCombinationObject.get(k).code;
                                            if (k == 0) {
                                                w.model = mCombinationObject.get(k).model;
                                                w.hair = mCombinationObject.get(k).hair;
                                            }
                                            w.data = mCombinationObject.get(k).data;
                                            mTransitionObject.add(w);
                                        }
                                        Set<Map.Entry<WearType, Integer>> entrySet = wearMap.entrySet();
                                        for (Map.Entry<WearType, Integer> entry : entrySet) {
                                            mTransitionWearMap.put(entry.getKey(), entry.getValue());
                                        }
                                        // When only the model entry exists, the new code is the
                                        // whole query. Otherwise the existing rule codes come
                                        // first and the new code is appended last, because the new
                                        // item is not yet in mCombinationObject.
                                        if (mCombinationObject.size()-1 == 0) {
                                            q = code;
                                        } else {
                                            for (int l = 1; l<mCombinationObject.size(); l++) {
                                                int rule = mCombinationObject.get(l).hasRule;
                                                if (rule == 1) {
                                                    String part = mCombinationObject.get(l).code;
                                                    if (l == 1) {
                                                        q = part;
                                                    } else {
                                                        if (q.length() != 0) {
                                                            q = q + '+' + part;
                                                        } else {
                                                            q = part;
                                                        }
                                                    }
                                                }
                                            }

                                            if (q.length() != 0) {
                                                q = q + '+' + code;
                                            } else {
                                                q = code;
                                            }
                                        }
                                        wearLogic(1, q, 0, null);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Loads the URL into the view through Glide, tied to this activity's lifecycle.
     */
    public void showGlide(String url, ImageView ig) {
        Glide.with(this).load(url).into(ig);
    }

    /**
     * Builds the target path only and does not create the file.
     */
    public File getNewFile(Context ctx, String url) {
        // The local file is named by the URL's last path segment. Two URLs ending in the same
        // segment write to the same file.
        String fileName = new File(Uri.parse(url).getLastPathSegment()).getName();
        File file = new File(ctx.getDir("Images", Context.MODE_PRIVATE), fileName);
        return file;
    }


}
