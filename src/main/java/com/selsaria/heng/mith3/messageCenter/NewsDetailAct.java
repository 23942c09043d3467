/*
 * Loads one article from the Get_ArticleOne endpoint and shows it as a vertical list: a header row
 * with the title and cover, then one row per picture-and-text slot. onCreate takes the article id
 * from the intent and starts listArticleContent, which shows a progress dialog and posts the
 * request. On success the first entry of the reply's list fills mData, and createList appends each
 * kept slot to mNewsList. Only then does initRecycleView build the adapter over those two fields.
 * The inner adapter reads mData straight from the activity and mNewsList through the list it is
 * handed.
 */
package com.selsaria.heng.mith3.messageCenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class NewsDetailAct extends AppCompatActivity {
    /**
     * One column makes the grid manager lay the rows out as a single list.
     */
    private static final int NUM_COLUMNS = 1;
    /**
     * Stays null when the intent has no articleId extra, and that null is what goes out as
     * ArticleId.
     */
    String articleId;
    /**
     * The whole first article as a map; it is replaced in the success callback and read by the
     * adapter for the header row.
     */
    Map<String, Object> mData = new HashMap<>();
    /**
     * Kept slots in order, each a map with Pic and Content; the adapter is given this list itself,
     * not a copy.
     */
    List<Map<String, Object>> mNewsList = new ArrayList<>();
    RecyclerView mRecyclerView;
    GridLayoutManager mGridLayoutManager;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    /**
     * Held so that a new request and onDestroy can take down the one still showing.
     */
    ProgressDialog dialog;
    ImageView btnBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.title_news));

        mData.clear();
        mNewsList.clear();

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailAct.this.finish();
            }
        });

        if (getIntent() != null) {
            if (getIntent().hasExtra("articleId")) {
                articleId = getIntent().getStringExtra("articleId");
            }
        }


        // Starts the fetch; the list view gets its adapter only once the reply arrives.
        listArticleContent();
    }

    @Override
    protected void onDestroy() {
        // A dialog still up when the screen goes (the article not yet in) goes with it.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Called from the success callback after parsing, so the adapter sees a filled mData and
     * mNewsList from its first bind.
     */
    private void initRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this);
        mCatalogRecycleViewAdapter.setList(mNewsList);

        mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);
    }

    /**
     * Sends ArticleId and the stored volunteers_id, then parses the reply on success; each call
     * appends to mNewsList and does not clear it.
     */
    public void listArticleContent() {
        Map<String, String> params = new HashMap<>();
        params.put("ArticleId", this.articleId);
        params.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));

        System.out.println(params);

        // Taking down any earlier dialog keeps a repeat call from leaving two on screen.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = ProgressDialog.show(this, null, "讀取中", true);
        // Cancelling only hides the dialog; nothing here stops the request or its callback.
        dialog.setCancelable(true);

        RemoteClient.post(this, "https://news-api.example/webapi/Get_ArticleOne", params, new RemoteClient.RemoteCallback() {

            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    JSONArray tmp = data.getJSONArray("list");
                    // Only the first article is used; an empty list throws here and nothing is
                    // parsed.
                    JSONObject json = tmp.getJSONObject(0);

                    // Set before the slots so the header row reads this article's Title and Cover.
                    mData = AppUtils.toMap(json);
                    // A slot is kept when its picture or its text is not the string "null", which
                    // org.json's getString returns for a JSON null; a slot with both null is
                    // skipped. Example: Pic3 null and Content3 "Hello" keeps slot 3 with Pic
                    // "null", and that row then shows text only.
                    if (!json.getString("Pic1").equals("null") || !json.getString("Content1").equals("null")) {
                        createList(json.getString("Pic1"), json.getString("Content1"));
                    }
                    if (!json.getString("Pic2").equals("null") || !json.getString("Content2").equals("null")) {
                        createList(json.getString("Pic2"), json.getString("Content2"));
                    }
                    if (!json.getString("Pic3").equals("null") || !json.getString("Content3").equals("null")) {
                        createList(json.getString("Pic3"), json.getString("Content3"));
                    }
                    if (!json.getString("Pic4").equals("null") || !json.getString("Content4").equals("null")) {
                        createList(json.getString("Pic4"), json.getString("Content4"));
                    }
                    if (!json.getString("Pic5").equals("null") || !json.getString("Content5").equals("null")) {
                        createList(json.getString("Pic5"), json.getString("Content5"));
                    }
                    if (!json.getString("Pic6").equals("null") || !json.getString("Content6").equals("null")) {
                        createList(json.getString("Pic6"), json.getString("Content6"));
                    }
                    if (!json.getString("Pic7").equals("null") || !json.getString("Content7").equals("null")) {
                        createList(json.getString("Pic7"), json.getString("Content7"));
                    }
                    if (!json.getString("Pic8").equals("null") || !json.getString("Content8").equals("null")) {
                        createList(json.getString("Pic8"), json.getString("Content8"));
                    }
                    if (!json.getString("Pic9").equals("null") || !json.getString("Content9").equals("null")) {
                        createList(json.getString("Pic9"), json.getString("Content9"));
                    }
                    if (!json.getString("Pic10").equals("null") || !json.getString("Content10").equals("null")) {
                        createList(json.getString("Pic10"), json.getString("Content10"));
                    }
                } catch (JSONException e) {
                    // A missing key or a reply without a list lands here; slots appended before
                    // the error stay, and later ones are dropped.
                    e.printStackTrace();
                }

                // Runs even after a parse error, so the screen shows whatever was read before it.
                initRecycleView();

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
     * Appends one slot as a Pic/Content map; the strings are stored as given, including "null".
     */
    public void createList(String img, String content) {
        Map<String, Object> map = new HashMap<>();
        map.put("Pic", img);
        map.put("Content", content);
        mNewsList.add(map);
    }

    /**
     * Row 0 is the header built from the activity's mData; row n shows mList entry n-1, so there
     * is always one more row than slots.
     */
    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {

        Context mContext;
        List<Map<String, Object>> mList;

        private static final int TITLE = 0;
        private static final int CONTENT = 1;

        /**
         * Starts with an empty list, so getItemCount gives 1 before setList is called.
         */
        public CatalogRecycleViewAdapter(Context mContext) {
            this.mContext = mContext;
            this.mList = new ArrayList<>();
        }

        public void setList(List<Map<String, Object>> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * findViewById gives null for ids the inflated layout lacks; binding touches only the
         * title views on row 0 and only the paragraph views on the other rows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mainImage;
            public ImageView paragraphImage;
            public TextView mainTitle;
            public TextView paragraphContent;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                mainImage = (ImageView) itemLayoutView.findViewById(R.id.main_image);
                paragraphImage = (ImageView) itemLayoutView.findViewById(R.id.paragraph_image);
                mainTitle = (TextView) itemLayoutView.findViewById(R.id.main_title);
                paragraphContent = (TextView) itemLayoutView.findViewById(R.id.paragraph_content);
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = 0;
            switch (viewType) {
                case TITLE:
                    layout = R.layout.news_detail_item_title;
                    break;
                case CONTENT:
                    layout = R.layout.news_detail_item_content;
                    break;
            }
            // attachToRoot is false because the RecyclerView adds the row to itself.
            final View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            final ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Position alone picks the type: 0 is TITLE, and every later position is CONTENT.
            int result = 0;
            switch (position) {
                case 0:
                    result = TITLE;
                    break;
                default:
                    result = CONTENT;
                    break;
            }
            return result;
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the header row; with three kept slots the count is 4.
            return this.mList.size() + 1;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            switch (position) {
                case 0:
                    // Reads the outer activity's mData, so it shows whatever the latest success
                    // callback stored.
                    holder.mainTitle.setText(SimpleUtil.getString(mData, "Title"));
                    Glide.with(mContext).load(SimpleUtil.getString(mData, "Cover")).into(holder.mainImage);
                    break;
                default:
                    // Shifted by one for the header: position 2 shows mList index 1, the second
                    // kept slot.
                    Map<String, Object> map = mList.get(position - 1);
                    String img = SimpleUtil.getString(map, "Pic");
                    // Lets the image's size follow its picture's aspect ratio.
                    holder.paragraphImage.setAdjustViewBounds(true);
                    // Skips loading when Pic is empty or is the string "null", as for a slot kept
                    // only for its text.
                    if (!img.equals("null") && img.length() > 0) {
                        Glide.with(mContext).load(img).into(holder.paragraphImage);
                    } else {
                        // A reused row drops the picture of the paragraph it showed before.
                        Glide.clear(holder.paragraphImage);
                    }
                    holder.paragraphContent.setText(SimpleUtil.getString(map, "Content"));
                    break;
            }
        }
    }
}
