/*
 * Shows the privacy policy by fetching a fixed article through the same Get_ArticleOne request and
 * laying it out as a header row followed by picture-and-text rows. onCreate wires the back button
 * and the screen title, then listArticleContent shows a progress dialog and posts the request. The
 * success callback turns the first article into mData and appends each kept slot to mNewsList
 * through createList. Only after that does it call initRecycleView. The inner adapter reads mData
 * from the activity for the header and uses its given list for the other rows.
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

public class PrivacyPolicyAct extends AppCompatActivity {

    /**
     * A single column gives a plain vertical list from the grid manager.
     */
    private static final int NUM_COLUMNS = 1;
    /**
     * Filled from the first article of the reply; the adapter's header row reads Title and Cover
     * from it.
     */
    Map<String, Object> mData = new HashMap<>();
    /**
     * Kept slots in reply order as Pic/Content maps; handed to the adapter as the same list
     * object.
     */
    List<Map<String, Object>> mNewsList = new ArrayList<>();
    RecyclerView mRecyclerView;
    GridLayoutManager mGridLayoutManager;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;

    /**
     * Kept so a repeat request and onDestroy can dismiss the dialog still showing.
     */
    ProgressDialog dialog;
    ImageView btnBack;
    TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the news_detail layout, so the same title, back button and recycler view ids are
        // found.
        setContentView(R.layout.news_detail);

        mData.clear();
        mNewsList.clear();

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyAct.this.finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_privacy_policy);

        // The recycler view gets its adapter only after the reply has been parsed.
        listArticleContent();
    }

    @Override
    protected void onDestroy() {
        // A dialog still up when the screen goes (the article not yet in) goes with it.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Runs from the success callback, after mData and mNewsList are filled, so the first bind
     * already has the article.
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
     * Always asks for article 783 with the stored volunteers_id; each call appends to mNewsList
     * without clearing it.
     */
    public void listArticleContent() {
        Map<String, String> params = new HashMap<>();
        params.put("ArticleId", "783");
        params.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));

        System.out.println(params);

        // Dismissing any earlier dialog keeps a second call from stacking two.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = ProgressDialog.show(this, null, "讀取中", true);
        // Back can cancel the dialog, but that only hides it; the request and its callback go on.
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
                    // Only the first article in the list is read; an empty list throws and nothing
                    // below it runs.
                    JSONObject json = tmp.getJSONObject(0);

                    // Assigned before the slots so the header row gets this article's Title and
                    // Cover.
                    mData = AppUtils.toMap(json);
                    // Each of the ten slots is kept if its picture or its text differs from the
                    // string "null", which org.json gives for a JSON null. Example: Pic2 holds a
                    // link and Content2 is null, so slot 2 is kept and its row shows the picture
                    // with the text "null".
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
                    // A missing key or a reply without a list ends parsing here; slots already
                    // appended stay.
                    e.printStackTrace();
                }

                // Reached after a parse error too, so whatever was read before the error is shown.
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
     * Stores the two strings as they come, "null" included, in one new slot map.
     */
    public void createList(String img, String content) {
        Map<String, Object> map = new HashMap<>();
        map.put("Pic", img);
        map.put("Content", content);
        mNewsList.add(map);
    }

    /**
     * Position 0 is the header from the activity's mData; position n shows mList entry n-1.
     */
    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {

        Context mContext;
        List<Map<String, Object>> mList;

        private static final int TITLE = 0;
        private static final int CONTENT = 1;

        /**
         * Begins with an empty list, giving a count of 1 until setList runs.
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
         * Ids missing from the inflated layout leave their fields null; row 0 binds only the title
         * views and later rows only the paragraph views.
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
            // attachToRoot stays false because the RecyclerView attaches the row itself.
            final View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            final ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position decides the type: 0 is TITLE, every other position is CONTENT.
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
            // One more than the slots for the header row; with five slots the count is 6.
            return this.mList.size() + 1;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            switch (position) {
                case 0:
                    // Reads the outer activity's mData, as last set by the success callback.
                    holder.mainTitle.setText(SimpleUtil.getString(mData, "Title"));
                    Glide.with(mContext).load(SimpleUtil.getString(mData, "Cover")).into(holder.mainImage);
                    break;
                default:
                    // Minus one for the header: position 1 shows mList index 0, the first kept
                    // slot.
                    Map<String, Object> map = mList.get(position - 1);
                    String img = SimpleUtil.getString(map, "Pic");
                    // A Pic that is empty or the string "null" loads nothing, as for a slot kept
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
