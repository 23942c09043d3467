/*
 * Lists the user's favourite goods in a one-column scrolling list, loaded a page at a time from a
 * remote web API, and lets each row be unfavourited, opened as a web link, or picked and returned
 * to the caller. onCreate reads the action extra, builds the RecyclerView and requests page 1.
 * After that, the scroll listener raises currentPage and calls listCatalog again whenever the end
 * of the list is reached. Every response is appended to mDataList, which is the same list the
 * adapter reads, so the adapter only needs a redraw. removeGoodsFavorite empties that list and
 * resets the paging fields so loading starts again from page 1.
 */
package com.selsaria.heng.mith3.messageCenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.RecyclerViewPositionHelper;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleCollectionAct extends AppCompatActivity {
    RecyclerView mRecyclerView;
    GridLayoutManager mGridLayoutManager;
    /**
     * One column, so the grid manager lays rows out as a plain vertical list.
     */
    private static final int NUM_COLUMNS = 1;
    RecyclerViewPositionHelper mRecyclerViewHelper;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    int nWidth;
    LinearLayout boxRecyclerView;
    /**
     * Groups thousands and shows no fraction digits: 12345 is shown as 12,345.
     */
    DecimalFormat mDecimalFormat = new DecimalFormat("#,###,###,###");
    /**
     * Shared by both requests: only removeGoodsFavorite shows it, but both callbacks dismiss it
     * when a response or failure arrives.
     */
    ProgressDialog dialog;

    /**
     * Holds every row loaded so far, as maps parsed from the JSON list; the adapter is given this
     * same instance, so appending here and notifying is enough to show new rows.
     */
    List<Object> mDataList = new ArrayList<Object>();
    /**
     * Page number sent as p; raised by the scroll listener and reset to 1 after an item is
     * removed.
     */
    int currentPage = 1;
    /**
     * Copied from the action intent extra and 0 when the extra is absent; only value 1 makes a row
     * tap return its goods id to the caller.
     */
    int action;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);

        mDataList.clear();

        if (getIntent()!=null){
            if (getIntent().hasExtra("action")){
                action = getIntent().getIntExtra("action", 0);
            }
        }

        ((TextView) findViewById(R.id.title)).setText(R.string.title_single_collection);
        ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boxRecyclerView = (LinearLayout)findViewById(R.id.box_recyclerView);
        boxRecyclerView.setPadding(0, 0, 0, 0);

        nWidth = AppUtils.getHalfWidthByScreenWidth(this);
        // The adapter must exist before listCatalog runs, because its success callback redraws it.
        initRecycleView();

        listCatalog();
    }

    /**
     * Posts the stored volunteer id and the current page number, then appends the returned list to
     * mDataList. An empty page adds nothing, so the scroll listener's loading flag stays set and
     * no further page is requested until the count grows.
     */
    public void listCatalog(){
        Map<String, String> params = new HashMap<>();
        params.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        params.put("p", String.valueOf(currentPage));
        System.out.println(params);

        RemoteClient.post(this, "https://shop.example/webapi/List_GoodsFavorite", params, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

                if (dialog!=null){
                    dialog.dismiss();
                }

                try {
                    // If the list key is missing, the JSONException is only printed and nothing is
                    // appended, but the adapter is still redrawn below.
                    JSONArray arr = data.getJSONArray("list");
                    List<Object> list = SimpleUtil.toList(arr);
                    mDataList.addAll(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mDataList.size()==0){
                    mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(SingleCollectionAct.this, mDataList);
                    mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);
                }else{
                    mCatalogRecycleViewAdapter.setList(mDataList);
                }
                mCatalogRecycleViewAdapter.notifyDataSetChanged();


            }

            @Override
            public void failure(String errorBody) {
                if (dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks the server to remove one goods id from the favourites while a cancelable progress
     * dialog shows. The reply counts as success only when it has a Success key; the list is then
     * emptied and reloaded from page 1.
     */
    public void removeGoodsFavorite(String goodsId){
        Map<String, String> params = new HashMap<>();
        params.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        params.put("GoodsId", goodsId);
        System.out.println(params);

        dialog = ProgressDialog.show(this, null, "讀取中", true);
        dialog.setCancelable(true);
        System.out.println(params);

        RemoteClient.post(this, "https://shop.example/webapi/Remove_GoodsFavorite", params, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

                if (dialog!=null){
                    dialog.dismiss();
                }

                if (data.has("Success")){
                    // The paging state is reset together with the list: previousTotal 0 and
                    // loading true let the scroll listener re-arm once the new first page arrives,
                    // instead of comparing it against the old, larger count.
                    mDataList.clear();
                    mCatalogRecycleViewAdapter.notifyDataSetChanged();
                    previousTotal=0;
                    loading = true;
                    visibleThreshold = 0;
                    currentPage = 1;
                    listCatalog();

                    Toast.makeText(SingleCollectionAct.this, "已取消收藏", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(String errorBody) {
                if (dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Attaches the adapter over mDataList and installs the endless-scroll listener that drives
     * listCatalog.
     */
    private void initRecycleView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);


        mGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this, mDataList);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The helper is rebuilt on every scroll event from the recycler view's current
                // state.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();
                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

                // While loading, the flag clears only once the item count has grown past the count
                // seen last time, that is, once the requested page has actually arrived.
                if (loading){
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // With visibleThreshold 0, the next page is requested once the first visible
                // position reaches the number of rows that do not fit on screen: with 10 rows and
                // 4 visible, this fires when position 6 is first. loading is set at once, so
                // further scroll events do not request the same page again.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)){
                    currentPage++;
                    listCatalog();
                    loading = true;
                }
            }
        });
    }

    /**
     * Scroll bookkeeping for the listener above; previousTotal, loading and visibleThreshold are
     * also reset by removeGoodsFavorite.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    int sum = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 0;

    /**
     * Binds each favourite map to a row with an image, a name, a price and three tap targets;
     * every row action calls back into the enclosing activity.
     */
    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {
        Context mContext;
        List<Object> mList;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView catalog;
            public ImageView collection;
            public ImageView basket;

            public TextView productName;
            public TextView productPrice;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                catalog = (ImageView) itemLayoutView.findViewById(R.id.catalog);
                collection = (ImageView) itemLayoutView.findViewById(R.id.collection);
                basket = (ImageView) itemLayoutView.findViewById(R.id.basket);

                productName = (TextView) itemLayoutView.findViewById(R.id.product_name);
                productPrice = (TextView) itemLayoutView.findViewById(R.id.product_price);

            }

        }

        public CatalogRecycleViewAdapter(Context context, List<Object> list) {
            mContext = context;
            mList = list;
        }

        /**
         * Replaces the backing list reference and redraws; the activity passes mDataList itself,
         * so the adapter and the activity keep sharing one list.
         */
        public void setList(List<Object> list){
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public CatalogRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collection_item, null);
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(CatalogRecycleViewAdapter.ViewHolder viewHolder, int position) {

            // Each entry must be a map produced by SimpleUtil.toList, because any other element
            // type fails this cast.
            Object obj = mList.get(position);

            Map<String, Object> goodsMap = (Map<String, Object>) obj;

            String goodsPrice = SimpleUtil.getString(goodsMap, "Goods_Price");
            final String goodsId = SimpleUtil.getString(goodsMap, "GoodsId");
            final String linkUrl = SimpleUtil.getString(goodsMap, "LinkUrl");

            // Goods_Price must parse as a number; text that does not parse throws
            // NumberFormatException while the row is bound.
            String price = mDecimalFormat.format(Double.parseDouble(goodsPrice));

            Glide.with(mContext).load(SimpleUtil.getString(goodsMap, "Pic1")).into(viewHolder.catalog);
            viewHolder.productName.setText(SimpleUtil.getString(goodsMap, "Goods_Name"));
            viewHolder.productPrice.setText("NT$ " + price);

            // Collection icon: asks for confirmation and calls removeGoodsFavorite only on the
            // positive button, which reloads the whole list; the negative button just closes the
            // dialog.
            viewHolder.collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.str_confirm_message)
                            .setMessage(R.string.str_whether_cancel_collection)
                            .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeGoodsFavorite(goodsId);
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

            // Basket icon: opens LinkUrl in a browser only when it is not the text null and its
            // scheme is http or https, compared without regard to case; anything else is ignored.
            viewHolder.basket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!linkUrl.equals("null")){
                        Uri linkUri = Uri.parse(linkUrl);
                        String scheme = linkUri.getScheme();
                        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)){
                            Intent viewIntent =
                                    new Intent(Intent.ACTION_VIEW, linkUri);
                            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(viewIntent);
                        }
                    }
                }
            });

            // Row tap: only when opened with action 1, returns the goods id under goodsId with
            // result code 500 and closes the screen; otherwise the tap does nothing.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action==1){
                        Intent intent = new Intent();
                        intent.putExtra("goodsId", goodsId);
                        setResult(500, intent);
                        finish();
                    }
                }
            });
        }
    }
}
