/*
 * Lists articles for the signed-in volunteer in a single column and opens NewsDetailAct for the
 * tapped article. onCreate reads the screen width, builds the RecyclerView with an empty adapter
 * and then calls listArticle. listArticle fetches the whole list in one request and replaces the
 * adapter's contents. There is no paging. Each row is sized from the screen width and shows the
 * article title and cover image.
 */
package com.selsaria.heng.mith3.messageCenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class NewsAct extends AppCompatActivity {
    RecyclerView mRecyclerView;
    GridLayoutManager mGridLayoutManager;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    /**
     * One card per row, each spanning nearly the full screen width.
     */
    private static final int NUM_COLUMNS = 1;

    ProgressDialog dialog;
    int nWidth;
    int width;
    SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.title_news));

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nWidth = AppUtils.getHalfWidthByScreenWidth(this);
        width = AppUtils.getScreenWidth(this);

        initRecycleView();
        listArticle();
    }

    public void listArticle() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        System.out.println(params);

        // Closes any dialog left from an earlier call, so only one progress dialog is on screen at
        // a time.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = ProgressDialog.show(this, null, "讀取中", true);
        dialog.setCancelable(true);

        // Sends only the volunteer id; the server returns the full list, and the response replaces
        // the adapter's list rather than adding to it.
        RemoteClient.post(this, "https://app-server.example/webapi/Get_ArticleList", params, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                if (dialog != null) {
                    dialog.dismiss();
                }

                try {
                    JSONArray arr = data.getJSONArray("list");
                    // AppUtils.toMapList turns each JSON object into a Map, which is the row type
                    // onBindViewHolder reads.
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

    private void initRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // Created before any data arrives and starts with an empty list, so the grid draws no rows
        // until listArticle succeeds.
        mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);
    }

    /**
     * Recycle View Adapter
     */
    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {
        Context mContext;
        List<Map<String, Object>> mList;

        public CatalogRecycleViewAdapter(Context context) {
            this.mContext = context;
            // The empty list keeps getItemCount at zero instead of failing before setList is first
            // called.
            mList = new ArrayList<>();
        }

        public void setList(List<Map<String, Object>> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public CatalogRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item, null);
            CatalogRecycleViewAdapter.ViewHolder viewHolder = new CatalogRecycleViewAdapter.ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(CatalogRecycleViewAdapter.ViewHolder viewHolder, int position) {
            Map<String, Object> item = mList.get(position);
            // Declared final so the click listener below can capture the article id of this row.
            final String articleId = SimpleUtil.getString(item, "ArticleId");

            viewHolder.title.setText(SimpleUtil.getString(item, "Title"));

            // Keep the 756x378 image aspect ratio
            ViewGroup.LayoutParams boxParams = viewHolder.boxNews.getLayoutParams();
            // Worked example with a 1080-pixel screen width: 1080 * 0.99 = 1069.2 gives a width of
            // 1069, and 1069.2 * 378 / 756 = 534.6 gives a height of 534.
            boxParams.width = (int) (width * 0.99);
            boxParams.height = (int) (width * 0.99 * 378 / 756);
            viewHolder.boxNews.setLayoutParams(boxParams);

            ViewGroup.LayoutParams imageParams = viewHolder.imageNews.getLayoutParams();
            imageParams.width = (int) (width * 0.99);
            imageParams.height = (int) (width * 0.99 * 378 / 756);
            viewHolder.imageNews.setLayoutParams(imageParams);

            // The "Cover" URL is loaded through Glide bound to the adapter's context.
            Glide.with(mContext).load(SimpleUtil.getString(item, "Cover")).into(viewHolder.imageNews);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewsDetailAct.class);
                    // NewsDetailAct receives the id under the "articleId" extra.
                    intent.putExtra("articleId", articleId);
                    startActivity(intent);
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageNews;
            public TextView title;
            public RelativeLayout boxNews;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                imageNews = (ImageView) itemLayoutView.findViewById(R.id.image_news);
                title = (TextView) itemLayoutView.findViewById(R.id.title);
                boxNews = (RelativeLayout) itemLayoutView.findViewById(R.id.box_news);
            }
        }
    }
}
