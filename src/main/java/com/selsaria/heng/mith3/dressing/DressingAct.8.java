package com.selsaria.heng.mith3.dressing;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.ClearListAdapter;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.SimpleUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields below are shared by every instance and keep their contents after the activity is
 * gone. Values in clickType are used as indexes into mCombinationObject. Only index 0 of
 * mCombinationObject carries model and hair, and code joining skips it by starting at index 1.
 */
public class DressingAct extends AppCompatActivity implements SurfaceHolder.Callback,ClearListAdapter.Callback
{
    /*****************************************************************换装参数*****************************************************************/

    public static HashMap<WearType,Integer> clickType = new HashMap<>();
    /**
     * Category whose box was last selected. A colour tap looks it up in clickType, so it must
     * already be a key there by then.
     */
    public static WearType clickWearType = null;
    public static List<WearCompos> mCombinationObject = new ArrayList<>();
    /**
     * Keys are the wear types now in the combination. A catalog tap on an item with hasRule 0 adds
     * its type with value 2 when it appends a new entry.
     */
    static HashMap<WearType,Integer> wearMap = new HashMap<>();

    /*****************************************************************目录点击事件相关*****************************************************************/

    int hasRule;

    String pattern;

    String SN;

    String GoodsId;

    String Pic2;
    String Pic3;
    String Pic4;
    String Pic5;
    String Pic6;

    Map<String,Object> mAllData;

    /*****************************************************************通用*****************************************************************/

    List<WearCompos> mTransitionObject;
    /**
     * Both transition containers must be non-null before the first catalog tap, because their size
     * is read there. They hold a copy of the combination taken just before it is changed.
     */
    HashMap<WearType,Integer> mTransitionWearMap;
    WearType cate;
    WearType type;
    String code;

    /******************************************************************************************************************************************/

    int width;
    int height;
    int nWidth;

    RelativeLayout boxColor;
    RelativeLayout boxFlower;
    ImageView btnColor;
    ClearListAdapter mClearAdapter;

    /**
     * Catalog grid. Each row shows the item's Pic1, and a tap puts that item on the model.
     */
    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {

        Context mContext;

        List<JSONObject> mList;

        public CatalogRecycleViewAdapter(Context context) {
            this.mContext = context;
        }

        public void setList(List<JSONObject> list)
        {
            // mList stays null until this is called, and getItemCount reads its size. The list
            // must be set before the RecyclerView lays out.
            this.mList = list;
            this.notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView catalog;
            public RelativeLayout boxCatalog;
            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                catalog = (ImageView)itemLayoutView.findViewById(R.id.catalog);
                boxCatalog = (RelativeLayout)itemLayoutView.findViewById(R.id.box_catalog);
            }
        }

        @Override
        public CatalogRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_item, null);
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder ;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(CatalogRecycleViewAdapter.ViewHolder viewHolder, final int position) {

            //实现解析
            final JSONObject item = mList.get(position);

            Map<String,Object> map = null;
            try {
                map = AppUtils.toMap(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ViewGroup.LayoutParams BoxCatalog = viewHolder.boxCatalog.getLayoutParams();
            // The box is 95% of nWidth and the image 90%, cut to whole pixels. For example, nWidth
            // 400 gives a 380 box around a 360 image.
            BoxCatalog.width = (int) (nWidth * 0.95);
            BoxCatalog.height = (int) (nWidth * 0.95);
            viewHolder.boxCatalog.setLayoutParams(BoxCatalog);

            ViewGroup.LayoutParams Catalog = viewHolder.catalog.getLayoutParams();
            Catalog.width = (int) (nWidth * 0.9);
            Catalog.height = (int) (nWidth * 0.9);
            viewHolder.catalog.setLayoutParams(Catalog);
            viewHolder.catalog.setScaleType(ImageView.ScaleType.FIT_CENTER);

            //实现解析数据
            String tUrl = SimpleUtil.getString(map, "Pic1");
            ImageView tImg = viewHolder.catalog;
            showGlide(tUrl, tImg);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /**
                     * 目录点击相关数据
                     */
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

                    // The fields are cleared first so that a key missing from this item leaves
                    // null, not the previous item's value.
                    try
                    {
                        if (item.has("GoodsId")) GoodsId = item.getString("GoodsId");
                        if (item.has("SN"))  SN = item.getString("SN");
                        if (item.has("Pic2"))  Pic2 = item.getString("Pic2");
                        if (item.has("Pic3"))  Pic3 = item.getString("Pic3");
                        if (item.has("Pic4"))  Pic4 = item.getString("Pic4");
                        if (item.has("Pic5"))  Pic5 = item.getString("Pic5");
                        if (item.has("Pic6"))  Pic6 = item.getString("Pic6");
                        // If hasRule is missing this throws and jumps to the catch. Pattern, type
                        // and mAllData then keep their reset values.
                        hasRule = item.getInt("hasRule");

                        if (hasRule == 1)
                        {
                            // Code is the 3 characters at indexes 11 to 13. A GoodsSN shorter than
                            // 14 characters throws StringIndexOutOfBoundsException, which the
                            // JSONException catch does not handle.
                            code = item.getString("GoodsSN").substring(11,14);
                        }

                        /**************************************************************************************************************************/
                        pattern = item.getString("Pattern");
                        // Any letter not listed leaves type null.
                        switch(pattern){
                            case "T":
                                type = WearType.TOP;
                                break;
                            case "P":
                                type = WearType.PANT;
                                break;
                            case "C":
                                type = WearType.COAT;
                                break;
                            case "S":
                                type = WearType.SKIRT;
                                break;
                            case "D":
                                type = WearType.DRESS;
                                break;
                            case "X":
                                type = WearType.SHOES;
                                break;
                            case "W":
                                type = WearType.SCARF;
                                break;
                            case "B":
                                type = WearType.BAG;
                                break;
                            case "G":
                                type = WearType.GLASSES;
                                break;
                            default:
                                break;
                        }
                        // Reached only when every read above succeeded. Otherwise mAllData stays
                        // the empty map from the reset.
                        mAllData = AppUtils.toMap(item);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // A missing GoodsId and "0" both skip the goods calls.
                    if(GoodsId != null && !GoodsId.equals("0"))
                    {
                        goodsClick(GoodsId);
                        //遍历查看是否有此单品
                        if(clickType != null && clickType.containsKey(type))
                        {
                            // Only for items whose type already has a box in clickType.
                            goodsOne(GoodsId,0);
                        }
                    }

                    // Items with hasRule 0 are written straight into the combination without
                    // wearLogic. Rule items go through wearLogic with a joined code string.
                    if (hasRule == 0)
                    {
                        if (wearMap.containsKey(cate))
                        {
                            int pos = -1;
                            // The last entry of this type wins. If none matches, nothing is
                            // updated.
                            for (int i = 0; i <mCombinationObject.size(); i++)
                            {
                                if (mCombinationObject.get(i).type.equals(type))
                                {
                                    pos = i;
                                }
                            }

                            if(pos != -1) {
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
                        }
                        else
                        {
                            WearCompos wearCompos = new WearCompos();
                            wearCompos.GoodsId = GoodsId;
                            wearCompos.SN = SN;
                            wearCompos.type = type;
                            wearCompos.Pic2 = Pic2;
                            wearCompos.Pic3 = Pic3;
                            wearCompos.Pic4 = Pic4;
                            wearCompos.Pic5 = Pic5;
                            wearCompos.Pic6 = Pic6;
                            wearCompos.hasRule = hasRule;
                            wearCompos.code = code;
                            wearCompos.data = mAllData;
                            mCombinationObject.add(wearCompos);
                            wearMap.put(type,2);
                        }

                        showModelWearStatus();
                    }
                    else
                    {
                        if (wearMap.containsKey(type))
                        {
                            // The snapshot is rebuilt from the current combination before any
                            // entry is changed below.
                            if (mTransitionObject.size() != 0) {
                                mTransitionObject.clear();
                                mTransitionObject = new ArrayList<>();
                            }

                            if (mTransitionWearMap.size() != 0) {
                                mTransitionWearMap.clear();
                                mTransitionWearMap = new HashMap<>();
                            }

                            for (int i=0; i<mCombinationObject.size(); i++)
                            {
                                WearCompos wearCompos = new WearCompos();
                                wearCompos.GoodsId = mCombinationObject.get(i).GoodsId;
                                wearCompos.SN = mCombinationObject.get(i).SN;
                                wearCompos.type = mCombinationObject.get(i).type;
                                wearCompos.Pic2 = mCombinationObject.get(i).Pic2;
                                wearCompos.Pic3 = mCombinationObject.get(i).Pic3;
                                wearCompos.Pic4 = mCombinationObject.get(i).Pic4;
                                wearCompos.Pic5 = mCombinationObject.get(i).Pic5;
                                wearCompos.Pic6 = mCombinationObject.get(i).Pic6;
                                wearCompos.hasRule = mCombinationObject.get(i).hasRule;
                                wearCompos.code = mCombinationObject.get(i).code;

                                // Only index 0 keeps model and hair in the copy. The other copies
                                // leave those fields at their defaults.
                                if (i == 0)
                                {
                                    wearCompos.model = mCombinationObject.get(i).model;
                                    wearCompos.hair = mCombinationObject.get(i).hair;
                                }

                                wearCompos.data = mCombinationObject.get(i).data;
                                mTransitionObject.add(wearCompos);
                            }

                            // The entries are copied one by one, so later puts or removes on
                            // wearMap do not change the snapshot.
                            Set<Map.Entry<WearType, Integer>> entrySet = wearMap.entrySet();
                            Iterator<Map.Entry<WearType, Integer>> iterator = entrySet.iterator();
                            while (iterator.hasNext())
                            {
                                Map.Entry<WearType, Integer> temp = iterator.next();
                                mTransitionWearMap.put(temp.getKey(),temp.getValue());
                            }

                            String q = "";
                            int pos = -1;
                            for (int i = 0; i <mCombinationObject.size(); i++)
                            {
                                if (mCombinationObject.get(i).type.equals(cate))
                                {
                                    pos = i;
                                }
                            }

                            // The code is set before the joining loop so the new code ends up in
                            // q. When no entry has type cate, pos stays -1, no code changes, and
                            // -1 is passed to wearLogic.
                            if(pos != -1)
                            {
                                mCombinationObject.get(pos).setCode(code);
                            }

                            // This joins the codes of entries 1 and up that have hasRule 1, using
                            // "+". For example, codes 250 at index 1 and 021 at index 3 give
                            // "250+021".
                            for (int i=1; i<mCombinationObject.size(); i++)
                            {
                                if(mCombinationObject.get(i).hasRule == 1)
                                {
                                    String eCode =  mCombinationObject.get(i).code;
                                    if (i == 1) {
                                        q = eCode;
                                    } else {
                                        if (q.length() != 0) {
                                            q = q + "+" + eCode;
                                        } else {
                                            q = eCode;
                                        }
                                    }
                                }
                            }

                            wearLogic(2,q,pos,null);  //2表示替换已有的单品
                        }
                        else
                        {
                            // Same snapshot as the replace branch, taken before the new item is
                            // worn.
                            mTransitionObject.clear();
                            mTransitionWearMap.clear();

                            for (int i=0; i<mCombinationObject.size(); i++)   //mTransitionObject数据赋值
                            {
                                WearCompos wearCompos = new WearCompos();
                                wearCompos.GoodsId = mCombinationObject.get(i).GoodsId;
                                wearCompos.SN = mCombinationObject.get(i).SN;
                                wearCompos.type = mCombinationObject.get(i).type;
                                wearCompos.Pic2 = mCombinationObject.get(i).Pic2;
                                wearCompos.Pic3 = mCombinationObject.get(i).Pic3;
                                wearCompos.Pic4 = mCombinationObject.get(i).Pic4;
                                wearCompos.Pic5 = mCombinationObject.get(i).Pic5;
                                wearCompos.Pic6 = mCombinationObject.get(i).Pic6;
                                wearCompos.hasRule = mCombinationObject.get(i).hasRule;
                                wearCompos.code = mCombinationObject.get(i).code;

                                if (i == 0)
                                {
                                    wearCompos.model = mCombinationObject.get(i).model;
                                    wearCompos.hair = mCombinationObject.get(i).hair;
                                }

                                wearCompos.data = mCombinationObject.get(i).data;
                                mTransitionObject.add(wearCompos);
                            }

                            Set<Map.Entry<WearType, Integer>> entrySet = wearMap.entrySet();
                            Iterator<Map.Entry<WearType, Integer>> iterator = entrySet.iterator();
                            while(iterator.hasNext())
                            {
                                Map.Entry<WearType, Integer> temp = iterator.next();

                                mTransitionWearMap.put(temp.getKey(),temp.getValue());  //mTransitionWearMap数据赋值
                            }

                            String q = "";
                            // When only index 0 is in the combination, q is just the new item's
                            // code.
                            if (mCombinationObject.size()-1 == 0)   //身上没有其他单品
                            {
                                q = code;
                            }
                            else
                            {
                                for (int i=1; i<mCombinationObject.size(); i++)
                                {
                                    if(mCombinationObject.get(i).hasRule == 1)
                                    {
                                        String eCode =  mCombinationObject.get(i).code;
                                        if (i == 1) {
                                            q = eCode;
                                        } else {
                                            if (q.length() != 0) {
                                                q = q + "+" + eCode;
                                            } else {
                                                q = eCode;
                                            }
                                        }
                                    }
                                }

                                // The new code goes last. Existing "250" plus new "021" gives
                                // "250+021". If no other entry carries a rule, q is the code
                                // alone.
                                if (q.length() != 0) {
                                    q = q + "+" + code;
                                } else {
                                    q = code;
                                }
                            }

                            //直接贴  即1  q表示要穿上的code拼接（例如250+021）
                            wearLogic(1,q,0,null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Colour swatches for the item in the selected box. A tap swaps that entry to the variant with
     * the tapped GoodsSN.
     */
    public class ColorRecycleViewAdapter extends RecyclerView.Adapter<ColorRecycleViewAdapter.ViewHolder> {

        Context mContext;

        List<Map<String,Object>> mList;

        public ColorRecycleViewAdapter(Context context) {
            this.mContext = context;
            // Starts empty so getItemCount works before setList is called.
            mList = new ArrayList<>();
        }

        public void setList(List<Map<String,Object>> list)
        {
            this.mList = list;
            this.notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView color;
            public RelativeLayout boxColor;
            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                color = (ImageView)itemLayoutView.findViewById(R.id.color);
                boxColor = (RelativeLayout)itemLayoutView.findViewById(R.id.box_color);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_item, null);
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder ;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            //实现解析
            Map<String,Object> item = mList.get(position);

            final String picColor = SimpleUtil.getString(item, "PicColor");

            final String goodsSN = SimpleUtil.getString(item, "GoodsSN");

            final String pattern = SimpleUtil.getString(item, "Pattern");

            ViewGroup.LayoutParams BoxColor = viewHolder.boxColor.getLayoutParams();
            // Integer division. For example, width 1080 gives a 72-pixel square swatch.
            BoxColor.width = width/15;
            BoxColor.height = width/15;
            viewHolder.boxColor.setLayoutParams(BoxColor);
            // Clears any background so a recycled holder does not keep an earlier one.
            viewHolder.boxColor.setBackgroundResource(0);

            //实现解析数据
            showGlide(picColor,viewHolder.color);

            // clickType.get returns an Integer that is unboxed into clickPos. If clickWearType is
            // not a key, this throws NullPointerException. clickPos must be a valid index into
            // mCombinationObject.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /**
                     * 获取类别的位置 例如类别选择为上衣
                     * 上衣对应的box就是clickWearType
                     */
                    int clickPos = clickType.get(clickWearType);

                    /**
                     * 单品内容
                     */
                    Map<String,Object> data = mCombinationObject.get(clickPos).data;

                    // Tapping the colour already worn only hides the panel and reloads nothing.
                    if (goodsSN.equals(SimpleUtil.getString(data, "GoodsSN"))) {

                        /**
                         * 颜色选择的小花不显示
                         */
                        boxFlower.setVisibility(View.GONE);
                    } else {

                        /***************************************************************************************************/

                        /****************************************单品搜索*******************************************/
                        //搜索对应pattern （例如导入的是T 表示是上衣） ret就是上衣的列表
                        List<JSONObject> ret = whichPatternList(pattern);
                        // Each list entry whose GoodsSN matches overwrites the box entry, so the
                        // last match wins. If none matches, the fields keep values from the
                        // previous tap, and those reach goodsOne and goodsClick below.
                        for (int i=0; i<ret.size(); i++)    //遍历上衣列表
                        {
                            //获取每条数据
                            JSONObject item = ret.get(i);

                            // A JSONException skips only this entry, and the loop goes on.
                            try {
                                //获取GoodsSN
                                String GoodsSN = item.getString("GoodsSN");

                                /**
                                 *  找到对应的GoodsSN （已选择）
                                 */
                                if (GoodsSN.equals(goodsSN))
                                {
                                    /**
                                     * 目录点击相关数据
                                     */
                                    GoodsId = null;
                                    SN = null;
                                    Pic2 = null;
                                    Pic3 = null;
                                    Pic4 = null;
                                    Pic5 = null;
                                    Pic6 = null;

                                    code = null;
                                    mAllData = new HashMap<>();

                                    if (item.has("GoodsId")) GoodsId = item.getString("GoodsId");
                                    // Here SN is taken from GoodsSN, whereas the catalog tap reads
                                    // the SN key.
                                    if (item.has("GoodsSN")) SN = item.getString("GoodsSN");
                                    if (item.has("Pic2"))  Pic2 = item.getString("Pic2");
                                    if (item.has("Pic3"))  Pic3 = item.getString("Pic3");
                                    if (item.has("Pic4"))  Pic4 = item.getString("Pic4");
                                    if (item.has("Pic5"))  Pic5 = item.getString("Pic5");
                                    if (item.has("Pic6"))  Pic6 = item.getString("Pic6");
                                    // The same 14-character GoodsSN requirement applies to the
                                    // substring below.
                                    hasRule = item.getInt("hasRule");

                                    if (hasRule == 1)
                                    {
                                        code = item.getString("GoodsSN").substring(11,14);
                                    }
                                    /*******************************************************************************************/

                                    mAllData = AppUtils.toMap(item);  //将当前单品转换为map类型

                                    String itemColor = item.getString("PicColor");
                                    // org.json getString turns a JSON null into the text "null",
                                    // so that text means no colour picture. The default icon is
                                    // used then.
                                    if (itemColor.equals("null"))
                                    {

                                        btnColor.setImageResource(R.mipmap.color);
                                    }
                                    else
                                    {
                                        showGlide(itemColor,btnColor);
                                    }

                                    /**
                                     *  数据设置最新单品信息
                                     */
                                    mCombinationObject.get(clickPos).setGoodsId(GoodsId);
                                    // Only these fields and the code are replaced. Type, hasRule,
                                    // model and hair keep the entry's old values.
                                    mCombinationObject.get(clickPos).setSN(SN);
                                    mCombinationObject.get(clickPos).setId2(Pic2);
                                    mCombinationObject.get(clickPos).setId3(Pic3);
                                    mCombinationObject.get(clickPos).setId4(Pic4);
                                    mCombinationObject.get(clickPos).setId5(Pic5);
                                    mCombinationObject.get(clickPos).setId6(Pic6);

                                    mCombinationObject.get(clickPos).setCode(code);

                                    mCombinationObject.get(clickPos).setData(mAllData);

                                    // Refreshes the clear list after the entry is replaced.
                                    mClearAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Runs after the loop even when no entry matched.
                        goodsOne(GoodsId,0);
                        goodsClick(GoodsId);
                        showModelWearStatus();

                        /**
                         * 颜色选择的小花不显示
                         */
                        boxFlower.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
