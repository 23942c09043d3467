/*
 * Shows a two-column grid of catalogs fetched from the Get_CatalogList web API and opens
 * CatalogItemAct for the one the user taps. onCreate wires the back button, builds the
 * RecyclerView with its adapter, then calls ListCatalog. ListCatalog posts the stored
 * volunteers_id and AppUtils.CompanyId, shows a cancelable progress dialog, and on success hands
 * the response's "list" array to the adapter as a list of maps. The adapter binds each map's Name,
 * Pic_Big and Id into a catalog_item cell sized from nWidth, and passes Id to the next screen as
 * the "id" extra.
 */
package com.selsaria.heng.mith3.seeCatalog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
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

public class CatalogAct extends AppCompatActivity {

    /**
     * Progress dialog for the current request, kept as a field so both the next ListCatalog call
     * and the response callbacks can dismiss it.
     */
    ProgressDialog dialog;
    SwipeRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    GridLayoutManager mGridLayoutManager;
    private static final int NUM_COLUMNS = 2;
    /**
     * Sizing base for every cell, taken once in onCreate from AppUtils.getHalfWidthByScreenWidth
     * and used by each bind.
     */
    int nWidth;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        nWidth = AppUtils.getHalfWidthByScreenWidth(this);

        ImageView btnBack  = (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter must exist before ListCatalog runs, because the response callback writes
        // into mCatalogRecycleViewAdapter.
        initRecycleView();
        ListCatalog();
    }

    private void initRecycleView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this);
        mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);
    }

    /**
     * Loads the catalog list and replaces the adapter contents; each call issues a new request.
     */
    public void ListCatalog() {

        Map<String, String> params = new HashMap<>();
        params.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        params.put("CompanyId", AppUtils.CompanyId);
        Log.d("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        System.out.println(params);

        // Closing a dialog left from an earlier call first keeps only one dialog on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, "讀取中", true);
        // Being cancelable lets the user close the dialog with back; the request still completes
        // and its callback calls dismiss on the closed dialog.
        dialog.setCancelable(true);

        RemoteClient.post(this, "https://catalog-api.example/webapi/Get_CatalogList",  params, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // If "list" is missing or malformed, the JSONException is only printed and the
                // adapter keeps its previous rows.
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


    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {
        /**
         * Starts empty so getItemCount returns 0 before the first response; setList then replaces
         * this reference with the parsed list.
         */
        List<Map<String, Object>> mList;
        Context mContext;

        public CatalogRecycleViewAdapter(Context context) {
            this.mContext = context;
            mList = new ArrayList<>();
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
            public TextView topic;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                catalog = (ImageView) itemLayoutView.findViewById(R.id.catalog);
                collection = (ImageView) itemLayoutView.findViewById(R.id.collection);
                boxCatalog = (RelativeLayout) itemLayoutView.findViewById(R.id.box_catalog);
                topic = (TextView) itemLayoutView.findViewById(R.id.topic);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // Id is read on each bind so the click listener set below opens the catalog for this
            // position, not one from the holder's earlier use.
            final Map<String, Object> itemMap = mList.get(position);
            final String id = SimpleUtil.getString(itemMap, "Id");
            // The favourite icon is hidden on every bind because holders are reused.
            viewHolder.collection.setVisibility(View.GONE);

            // Box and image keep a 1 : 1.25 width-to-height ratio, the image slightly narrower
            // than its box; for nWidth 540 the box is 529 by 661 and the image 513 by 641 after
            // truncation to int.
            ViewGroup.LayoutParams boxParams = viewHolder.boxCatalog.getLayoutParams();
            boxParams.width = (int) (nWidth * 0.98);
            boxParams.height = (int) (nWidth * 0.98 * 1.25);
            viewHolder.boxCatalog.setLayoutParams(boxParams);

            ViewGroup.LayoutParams catalogParams = viewHolder.catalog.getLayoutParams();
            catalogParams.width = (int) (nWidth * 0.95);
            catalogParams.height = (int) (nWidth * 0.95 * 1.25);
            viewHolder.catalog.setLayoutParams(catalogParams);

            viewHolder.topic.setText(SimpleUtil.getString(itemMap, "Name"));

            Glide
                    .with(mContext)
                    .load(SimpleUtil.getString(itemMap, "Pic_Big"))
                    .into(viewHolder.catalog);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CatalogItemAct reads this "id" extra and sends it as CatalogId.
                    Intent intent = new Intent(CatalogAct.this, CatalogItemAct.class);
                    intent.putExtra("id",id);
                    startActivity(intent);
                }
            });

        }

    }


}
