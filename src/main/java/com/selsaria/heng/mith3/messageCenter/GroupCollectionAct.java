/*
 * Shows the signed-in volunteer's favorite goods combos as a two-column grid of tall image cards,
 * loaded page by page from the server and appended as the user scrolls. onCreate builds the
 * RecyclerView with an adapter that shares mDataList, then calls listCatalog for page 1. The
 * scroll listener requests each further page using currentPage, previousTotal and loading. Tapping
 * a card's collection icon asks for confirmation and then calls removeGoodsComboFavorite. On
 * success, that method clears the list, resets the paging state and reloads from page 1.
 */
package com.selsaria.heng.mith3.messageCenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.RecyclerViewPositionHelper;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCollectionAct extends AppCompatActivity {
    SwipeRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    GridLayoutManager mGridLayoutManager;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    RecyclerViewPositionHelper mRecyclerViewHelper;
    /**
     * Two cards per row; each card's size comes from nWidth, which is obtained from
     * AppUtils.getHalfWidthByScreenWidth.
     */
    private static final int NUM_COLUMNS = 2;

    int nWidth;
    ProgressDialog dialog;

    /**
     * 1-based page number sent as "p"; the scroll listener increments it before each further
     * request, and a successful removal resets it to 1.
     */
    int currentPage = 1;

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 0; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount, sum;
    /**
     * Holds every page's rows in load order; the adapter is handed this same list object, so rows
     * appended here appear once the adapter is notified.
     */
    List<Object> mDataList = new ArrayList<Object>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_wear_collection);
        nWidth = AppUtils.getHalfWidthByScreenWidth(this);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initRecycleView();
        listCatalog();
    }

    /**
     * Posts the volunteer id and currentPage, then appends the returned "list" rows to mDataList;
     * callers must set currentPage first, and each call adds rows rather than replacing them.
     */
    public void listCatalog() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        params.put("p", String.valueOf(currentPage));

        System.out.println(params);
        RemoteClient.post(this, "https://app-server.example/webapi/List_GoodsComboFavorite", params, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                // The progress dialog is only created by removeGoodsComboFavorite, so here it is
                // dismissed only if one was shown.
                if (dialog != null) {
                    dialog.dismiss();
                }

                try {
                    JSONArray arr = data.getJSONArray("list");
                    List<Object> list = SimpleUtil.toList(arr);
                    // If "list" is missing or not an array, the JSONException is printed, nothing
                    // is appended, and the adapter is still notified below.
                    mDataList.addAll(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With rows present, setList receives mDataList, which is the object the adapter
                // already holds, so no copy is made.
                if (mDataList.size() == 0) {
                    mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(GroupCollectionAct.this, mDataList);
                    mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);
                } else {
                    mCatalogRecycleViewAdapter.setList(mDataList);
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

    public void removeGoodsComboFavorite(String FavoriteId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("FavoriteId", FavoriteId);

        System.out.println(params);
        // Shown before the request and dismissed in either callback; cancelable, so the user can
        // close it while the request is still pending.
        dialog = ProgressDialog.show(this, null, "讀取中", true);
        dialog.setCancelable(true);
        System.out.println(params);

        RemoteClient.post(this, "https://app-server.example/webapi/Remove_GoodsComboFavorite", params, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Only the presence of the "Success" key is checked, not its value; a response
                // without it leaves the list and paging state untouched.
                if (data.has("Success")) {
                    mDataList.clear();
                    mCatalogRecycleViewAdapter.notifyDataSetChanged();
                    // The paging fields must return to their initial values together, otherwise
                    // the scroll listener would compare against the old total and stop loading.
                    previousTotal = 0;
                    loading = true;
                    visibleThreshold = 0;
                    currentPage = 1;
                    listCatalog();
                    Toast.makeText(GroupCollectionAct.this, "已取消收藏", Toast.LENGTH_SHORT).show();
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

    private void initRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this, mDataList);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);

        // Loads the next page when scrolled near the end of the list
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A new helper is made on every scroll event to read the item count and first
                // visible position from the current layout manager.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();

                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();
                // While loading, the listener waits for the item count to grow past previousTotal;
                // e.g. after page 1 brings 10 rows, loading becomes false and previousTotal
                // becomes 10. If a page adds no rows, loading stays true and no further pages are
                // requested.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // With visibleThreshold 0, loading starts once the last row is on screen: e.g. 10
                // rows, 4 child views, first visible position 6 gives 10 - 4 = 6 <= 6.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    currentPage++;

                    listCatalog();

                    // Set after the asynchronous request starts, so further scroll events do not
                    // request the same page again until the item count grows.
                    loading = true;
                }
            }
        });
    }

    /**
     * Recycle View Adapter
     */
    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {
        Context mContext;
        List<Object> mList;

        /**
         * Keeps the caller's list by reference; later changes to it are seen by getItemCount and
         * onBindViewHolder.
         */
        public CatalogRecycleViewAdapter(Context context, List<Object> list) {
            this.mContext = context;
            this.mList = list;
        }

        public void setList(List<Object> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public CatalogRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.catalog_item, null);
            CatalogRecycleViewAdapter.ViewHolder viewHolder = new CatalogRecycleViewAdapter.ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(CatalogRecycleViewAdapter.ViewHolder viewHolder, int position) {
            Object obj = mList.get(position);
            // Each row must be a Map, as produced by SimpleUtil.toList from the JSON objects; any
            // other element type throws a ClassCastException here.
            Map<String, Object> item = (Map<String, Object>) obj;

            final String id;
            String picBig;

            // The row's "Id" is the value passed as FavoriteId when the favorite is removed.
            id = SimpleUtil.getString(item, "Id");
            picBig = SimpleUtil.getString(item, "Pic_Big");

            viewHolder.topic.setVisibility(View.GONE);
            viewHolder.collection.setVisibility(View.VISIBLE);

            // 看圖用
            ViewGroup.LayoutParams boxParams = viewHolder.boxCatalog.getLayoutParams();
            // Worked example with nWidth = 540: the box becomes 513 x 913 and the image 486 x 865,
            // keeping both at the same 1.78 height-to-width ratio.
            boxParams.width = (int) (nWidth * 0.95);
            boxParams.height = (int) (nWidth * 0.95 * 1.78);
            viewHolder.boxCatalog.setLayoutParams(boxParams);

            ViewGroup.LayoutParams catalogParams = viewHolder.catalog.getLayoutParams();
            catalogParams.width = (int) (nWidth * 0.9);
            catalogParams.height = (int) (nWidth * 0.9 * 1.78);
            viewHolder.catalog.setLayoutParams(catalogParams);
            viewHolder.catalog.setScaleType(ImageView.ScaleType.CENTER_CROP);

            showGlide(picBig, viewHolder.catalog);

            viewHolder.collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.str_confirm_message)
                            .setMessage(R.string.str_whether_cancel_collection)
                            .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removal runs only on the positive button; the negative
                                    // button's handler is empty, so the dialog just closes.
                                    removeGoodsComboFavorite(id);
                                }
                            })
                            .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView catalog, collection;
            public TextView topic;
            public RelativeLayout boxCatalog;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                boxCatalog = (RelativeLayout) itemLayoutView.findViewById(R.id.box_catalog);
                catalog = (ImageView) itemLayoutView.findViewById(R.id.catalog);
                collection = (ImageView) itemLayoutView.findViewById(R.id.collection);
                topic = (TextView) itemLayoutView.findViewById(R.id.topic);
            }
        }
    }

    /**
     * Glide is bound to this activity, so its loads follow the activity's lifecycle.
     */
    public void showGlide(String url, ImageView imageView) {
        Glide.with(this).load(url).into(imageView);
    }
}
