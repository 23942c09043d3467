/*
 * Shows one fixed article as an about-us page: a header row with a title and cover image, then up
 * to ten paragraph rows. onCreate sets up the title and the back button, then listArticleContent
 * posts the article id and the stored volunteer id to the web API behind a cancelable progress
 * dialog. The success callback keeps the whole article object in mData for the header. It turns
 * each usable Pic/Content pair into a row in mNewsList and only then builds the RecyclerView, so
 * the list appears once the data is in. On failure the dialog closes and no list is built.
 */
package com.selsaria.heng.mith3.messageCenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsAct extends AppCompatActivity {

	private static final int NUM_COLUMNS = 1;
	RecyclerView mRecyclerView;
	GridLayoutManager mGridLayoutManager;
	CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
	ProgressDialog dialog;

	ImageView btnBack;
	TextView title;

	/**
	 * Screen width in pixels, used to size the header's cover image.
	 */
	int width;

	/**
	 * mData feeds row 0 and mNewsList feeds rows 1 onward; the adapter holds the same mNewsList
	 * object, so rows appended here are the rows it shows.
	 */
	Map<String, Object> mData = new HashMap<>();
	List<Map<String, Object>> mNewsList = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);

		width = AppUtils.getScreenWidth(this);
		mData.clear();
		mNewsList.clear();

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsAct.this.finish();
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_about_us);

		listArticleContent();
	}

	@Override
	protected void onDestroy() {
		// A dialog still up when the screen goes (the article not yet in) goes with it.
		if (dialog != null) dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Called from the success callback after mNewsList is filled; setList stores the list
	 * reference rather than a copy.
	 */
	private void initRecycleView(){
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);		// 每列的单元格个数
		mRecyclerView.setLayoutManager(mGridLayoutManager);
		mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this);
		mCatalogRecycleViewAdapter.setList(mNewsList);
		mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);			// 布局管理器的方向，垂直布局的话就是每一列的各个单元格从上到下排列，构成一列
		mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);
	}
	public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder>{
		/**
		 * getItemViewType returns TITLE for position 0 and CONTENT for every later position.
		 */
		private static final int TITLE = 0;
		private static final int CONTENT = 1;
		Context mContext;
		List<Map<String, Object>> mList;
		public CatalogRecycleViewAdapter(Context context){
			this.mContext = context;
			mList = new ArrayList<>();
		}
		public void setList(List<Map<String, Object>> list){
			this.mList = list;
			notifyDataSetChanged();
		}
		@Override
		public CatalogRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Stays 0 only for a view type other than TITLE or CONTENT, which getItemViewType
			// never returns.
			int layoutRes = 0;
			switch (viewType){
				case TITLE:
					layoutRes = R.layout.news_detail_item_title;
					break;
				case CONTENT:
					layoutRes = R.layout.news_detail_item_content;
					break;
			}
			View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
					.inflate(layoutRes, viewGroup, false);
			return new ViewHolder(itemLayoutView);
		}

		@Override
		public int getItemViewType(int position) {
			int viewType = 0;
			switch (position){
				case 0:
					viewType = TITLE;
					break;
				default:
					viewType = CONTENT;
					break;
			}
			return viewType;
		}

		@Override
		public int getItemCount() {
			// One extra row for the header, so the header shows even with no paragraphs; three
			// paragraphs give four rows.
			return mList.size() + 1;
		}

		@Override
		public void onBindViewHolder(CatalogRecycleViewAdapter.ViewHolder viewHolder, int position) {
			switch (position){
				case 0:
					// The header reads from the outer mData, not from mList.
					viewHolder.mainTitle.setText(SimpleUtil.getString(mData, "Title"));
					Glide.with(mContext).load(SimpleUtil.getString(mData, "Cover")).into(viewHolder.mainImage);
					ViewGroup.LayoutParams params = viewHolder.mainImage.getLayoutParams();
					// The cover takes 98% of the screen width at a 1080:540 ratio; a 1080-pixel
					// width gives 1058.4, cast to 1058, and a height of 1058.4*540/1080 = 529.2,
					// cast to 529.
					params.width = (int)(width*0.98);
					params.height = (int)((width*0.98)*540/1080);
					viewHolder.mainImage.setLayoutParams(params);
					break;
				default:
					// Offset by one because row 0 is the header: position 1 reads mList index 0.
					final Map<String, Object> m = mList.get(position - 1);
					String pic = SimpleUtil.getString(m, "Pic");
					// The picture is loaded only when the value is neither the literal string
					// "null" nor empty.
					if(!pic.equals("null") && pic.length()>0){
						Glide.with(mContext).load(pic).into(viewHolder.paragraphImage);
					} else {
						// A reused row drops the picture of the paragraph it showed before.
						Glide.clear(viewHolder.paragraphImage);
					}
					viewHolder.paragraphContent.setText(SimpleUtil.getString(m, "Content"));
					break;
			}
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public ImageView mainImage;
			public ImageView paragraphImage;
			public TextView mainTitle;
			public TextView paragraphContent;

			/**
			 * Both view types share this holder; binding touches the header fields only at
			 * position 0 and the paragraph fields only at later positions.
			 */
			public ViewHolder(View itemLayoutView){
				super(itemLayoutView);
				mainImage = (ImageView) itemLayoutView.findViewById(R.id.main_image);
				paragraphImage = (ImageView) itemLayoutView.findViewById(R.id.paragraph_image);
				mainTitle = (TextView) itemLayoutView.findViewById(R.id.main_title);
				paragraphContent = (TextView) itemLayoutView.findViewById(R.id.paragraph_content);
			}
		}
	}
	public void listArticleContent(){
		Map<String, String> params = new HashMap<>();
		// The article id is fixed, so this screen always requests the same article.
		params.put("ArticleId", "782");
		params.put("VolunteersId", AppUtils.getSP(AboutUsAct.this, "volunteers_id"));
		System.out.println(params);
		// Dismisses any earlier dialog first, so at most one progress dialog is on screen.
		if (dialog != null)	dialog.dismiss();
		dialog = ProgressDialog.show(this, null, "讀取中", true);
		dialog.setCancelable(true);
		RemoteClient.post(AboutUsAct.this, "https://api.example/webapi/Get_ArticleOne", params, new RemoteClient.RemoteCallback() {
			@Override
			public void success(JSONObject data) {
				System.out.println(data);
				if (dialog != null)	dialog.dismiss();
				try {
					// Only the first element of "list" is used; an absent or empty array throws
					// JSONException and leaves mData unchanged.
					JSONObject jo = data.getJSONArray("list").getJSONObject(0);
					mData = AppUtils.toMap(jo);
					// A pair is added when either its picture or its content is not the literal
					// "null", and pairs keep their order 1 to 10. A missing key throws, which
					// skips that pair and all later ones but keeps the rows already added.
					if(!jo.getString("Pic1").equals("null") || !jo.getString("Content1").equals("null")){
						createList(jo.getString("Pic1"), jo.getString("Content1"));
					}
					if(!jo.getString("Pic2").equals("null") || !jo.getString("Content2").equals("null")){
						createList(jo.getString("Pic2"), jo.getString("Content2"));
					}
					if(!jo.getString("Pic3").equals("null") || !jo.getString("Content3").equals("null")){
						createList(jo.getString("Pic3"), jo.getString("Content3"));
					}
					if(!jo.getString("Pic4").equals("null") || !jo.getString("Content4").equals("null")){
						createList(jo.getString("Pic4"), jo.getString("Content4"));
					}
					if(!jo.getString("Pic5").equals("null") || !jo.getString("Content5").equals("null")){
						createList(jo.getString("Pic5"), jo.getString("Content5"));
					}
					if(!jo.getString("Pic6").equals("null") || !jo.getString("Content6").equals("null")){
						createList(jo.getString("Pic6"), jo.getString("Content6"));
					}
					if(!jo.getString("Pic7").equals("null") || !jo.getString("Content7").equals("null")){
						createList(jo.getString("Pic7"), jo.getString("Content7"));
					}
					if(!jo.getString("Pic8").equals("null") || !jo.getString("Content8").equals("null")){
						createList(jo.getString("Pic8"), jo.getString("Content8"));
					}
					if(!jo.getString("Pic9").equals("null") || !jo.getString("Content9").equals("null")){
						createList(jo.getString("Pic9"), jo.getString("Content9"));
					}
					if(!jo.getString("Pic10").equals("null") || !jo.getString("Content10").equals("null")){
						createList(jo.getString("Pic10"), jo.getString("Content10"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the header shows whatever mData holds at that
				// point.
				initRecycleView();
			}
			@Override
			public void failure(String errorBody) {
				if (dialog != null) dialog.dismiss();
			}
		});
	}
	/**
	 * Appends one paragraph row under the "Pic" and "Content" keys that onBindViewHolder reads.
	 */
	public void createList(String pic, String content){
		Map<String, Object> m = new HashMap<>();
		m.put("Pic", pic);
		m.put("Content", content);
		mNewsList.add(m);
	}
}
