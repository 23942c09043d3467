/*
 * Shows the groups inside one catalog and lets the user view a group's pictures or try its goods
 * on. onCreate takes the catalog id from the "id" extra, sets up the two-column grid, and calls
 * ListCatalog, which posts it as CatalogId to Get_CatalogGroup and fills the adapter from the
 * response's "list". Each group map carries a picList and a goodsList. Tapping a cell opens
 * CatalogItemImageAct when picList has a Type 1 picture, and the try-it button reports a click per
 * GoodsId through GoodsClickTask, then opens DressingAct with the group as JSON. The progress
 * dialog field is shared between ListCatalog and goodsClick's failure callback.
 */
package com.selsaria.heng.mith3.seeCatalog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.dressing.DressingAct;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogItemAct extends AppCompatActivity {

    ProgressDialog dialog;
    RecyclerView mRecyclerView;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    GridLayoutManager mGridLayoutManager;
    SwipeRefreshLayout mRefreshLayout;
    List<String> item = Arrays.asList("0", "1", "2", "3","4", "5", "6", "7", "8","9");
    private static final int NUM_COLUMNS = 2;
    /**
     * Catalog id from the launching screen; it stays null when the "id" extra is absent.
     */
    String id;
    int nWidth;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);

        nWidth = AppUtils.getHalfWidthByScreenWidth(this);
        // CatalogAct sets this extra from the tapped catalog's Id.
        if (getIntent() != null && getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }

        ImageView btnBack  = (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initRecycleView must run first because the response callback writes into
        // mCatalogRecycleViewAdapter.
        initRecycleView();
        ListCatalog();
    }

    private void initRecycleView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this, item);
        mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);
    }

    /**
     * Loads this catalog's groups: posts volunteers_id and CatalogId, shows a cancelable progress
     * dialog, and replaces the adapter contents with the response's "list".
     */
    public void ListCatalog() {

        Map<String, String> params = new HashMap<>();
        params.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        params.put("CatalogId", id);
        Log.d("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        System.out.println(params);

        // Closing any earlier dialog first keeps only one on screen when ListCatalog runs again.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, "讀取中", true);
        dialog.setCancelable(true);

        RemoteClient.post(this, "https://catalog-api.example/webapi/Get_CatalogGroup",  params, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Each parsed group map is expected to carry nested "goodsList" and "picList"
                // lists that onBindViewHolder casts directly; a JSONException here is only printed
                // and the old rows remain.
                try {
                    JSONArray arr = data.getJSONArray("list");
                    List<Map<String, Object>> list = AppUtils.toMapList(arr);
                    mCatalogRecycleViewAdapter.setList(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCatalogRecycleViewAdapter.notifyDataSetChanged();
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
     * Records one click of type "1" from "android" for the given goods id; the success callback
     * only prints the response.
     */
    public void goodsClick(String GoodsId) {

        Map<String, String> params = new HashMap<>();
        params.put("From","android");
        params.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        params.put("ClickType", "1");
        params.put("GoodsId", GoodsId);
        System.out.println(params);

        RemoteClient.post(this, "https://catalog-api.example/webapi/Insert_GoodsClick",  params, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

            }
            @Override
            public void failure(String errorBody) {
                // Failure closes the shared progress dialog, the same field ListCatalog uses.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    // Reports a click for every goods id in the given list.
    private class GoodsClickTask extends AsyncTask<ArrayList<String>, Integer, Long> {
        @Override
        protected Long doInBackground(ArrayList<String>[] arrayLists) {
            // Only the first argument list is read, and btnTryIt passes exactly one; for ids ["A",
            // "B"] goodsClick runs twice, once per id, in list order.
            ArrayList<String> arrayListVal = arrayLists[0];
            for(int i =0; i<arrayListVal.size(); i++){
                goodsClick(arrayListVal.get(i));
            }
            // The result is unused, since onPostExecute does nothing with it.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {

        }
    }

    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {
        /**
         * Starts empty, so the grid shows no cells until setList receives the response.
         */
        List<Map<String, Object>> mList;
        Context mContext;

        public CatalogRecycleViewAdapter(Context context, List<String> item) {
            this.mContext = context;
            this.mList = new ArrayList<>();
        }

        public void setList(List<Map<String, Object>> list) {
            this.mList = list;
            notifyDataSetChanged();
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.catalog_item, null);  //inflate 動態轉成view
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView catalog;
            public ImageView collection;
            public RelativeLayout boxCatalog;
            public ImageView typeClothes;
            public ImageView typePant;
            public ImageView typeDress;
            public ImageView btnTryIt;
            public TextView topic;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                boxCatalog = (RelativeLayout) itemLayoutView.findViewById(R.id.box_catalog);
                catalog = (ImageView) itemLayoutView.findViewById(R.id.catalog);
                collection = (ImageView) itemLayoutView.findViewById(R.id.collection);
                typeClothes = (ImageView) itemLayoutView.findViewById(R.id.type_clothes);
                typePant = (ImageView) itemLayoutView.findViewById(R.id.type_pant);
                typeDress = (ImageView) itemLayoutView.findViewById(R.id.type_dress);
                btnTryIt = (ImageView)itemLayoutView.findViewById(R.id.btn_try_it);
                topic = (TextView)itemLayoutView.findViewById(R.id.topic);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // goodsList and picList are read once per bind and captured by both click listeners
            // below, so each acts on this row's group.
            final Map<String, Object> itemMap = mList.get(position);
            final List<Map<String, Object>> goodsList = (List<Map<String, Object>>) itemMap.get("goodsList");
            final List<Map<String, Object>> picList = (List<Map<String, Object>>) itemMap.get("picList");
            // Visibility is set on every bind because holders are reused: this screen hides the
            // title and favourite icon and always shows the try-it button.
            viewHolder.topic.setVisibility(View.GONE);
            viewHolder.collection.setVisibility(View.GONE);
            viewHolder.btnTryIt.setVisibility(View.VISIBLE);

            // Same 1 : 1.25 sizing as the catalog grid; for nWidth 400 the box is 392 by 490 and
            // the image 380 by 475.
            ViewGroup.LayoutParams boxParams = viewHolder.boxCatalog.getLayoutParams();
            boxParams.width = (int) (nWidth * 0.98);
            boxParams.height = (int) (nWidth * 0.98 * 1.25);
            viewHolder.boxCatalog.setLayoutParams(boxParams);

            ViewGroup.LayoutParams catalogParams = viewHolder.catalog.getLayoutParams();
            catalogParams.width = (int) (nWidth * 0.95);
            catalogParams.height = (int) (nWidth * 0.95 * 1.25);
            viewHolder.catalog.setLayoutParams(catalogParams);

            Glide
                    .with(mContext)
                    .load(SimpleUtil.getString(itemMap, "Pic_Big"))
                    .into(viewHolder.catalog);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps only pictures whose Type is 1, the same filter CatalogItemImageAct
                    // applies to the JSON it receives, so that screen opens only when it has at
                    // least one page. A picList with Types 1, 2, 1 gives two pictures; one with
                    // only Type 2 entries shows the toast instead.
                    List<String> mPicture = new ArrayList<>();
                    for (Map<String, Object> pic: picList) {
                        if (SimpleUtil.getInt(pic,"Type") == 1) {
                            mPicture.add(SimpleUtil.getString(pic, "Pic"));
                        }
                    }
                    if (mPicture.size() == 0) {
                        Toast.makeText(CatalogItemAct.this, "目前無商品資訊", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(CatalogItemAct.this, CatalogItemImageAct.class);
                        // The whole group map travels as a JSON string in the "json" extra and is
                        // parsed back with AppUtils.toMap.
                        intent.putExtra("json", new JSONObject(itemMap).toString());
                        startActivity(intent);
                    }


                }
            });

            viewHolder.btnTryIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty goodsList shows the toast and neither reports clicks nor opens
                    // DressingAct.
                    if(goodsList.size() !=0) {
                        ArrayList<String> goodsIds = new ArrayList<>();
                        for (int i = 0; i < goodsList.size(); i++) {
                            String id = SimpleUtil.getString(goodsList.get(i), "GoodsId");
                            goodsIds.add(id);
                        }
                        // The click reports run in the AsyncTask while DressingAct starts right
                        // away; the launch does not wait for them.
                        new GoodsClickTask().execute(goodsIds);

                        Intent intent = new Intent(CatalogItemAct.this, DressingAct.class);
                        intent.putExtra("json", new JSONObject(itemMap).toString());
                        // DressingAct receives the same group JSON plus Pic_Size "Small".
                        intent.putExtra("Pic_Size", "Small");
                        startActivity(intent);
                    }else{
                        Toast.makeText(CatalogItemAct.this, "目前無商品資訊", Toast.LENGTH_SHORT).show();
                    }

                }
            });



        }

    }






}
