/*
 * Shows the home screen. It stores the device maker in shared preferences, may open an http or
 * https "link" extra in a browser, registers this install once to get a volunteer id, and fetches
 * a picture list to fill an auto-advancing pager with a dot indicator. Both requests share one
 * ProgressDialog field, and each call dismisses whatever dialog is showing before it opens its
 * own. Each resume subscribes to the messaging topic and sends the push token. Tapping the enter
 * image opens the choice screen and closes this one.
 */
package com.selsaria.heng.mith3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.selsaria.heng.mith3.adapters.HomePagerAdapter;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.RemoteClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageAct extends AppCompatActivity {

	ImageView enter;
	ProgressDialog dialog;

	/**
	 * Index of the page the next timer tick will show; the tick resets it to 0 once it reaches the
	 * list size.
	 */
	int currentPage = 0;				// 當前顯示圖片
	Timer timer;						// 定時器
	final long DELAY_MS = 500;			// 延遲後開始輪播(毫秒)
	final long PERIOD_MS = 3000;		// 輪播間隔(毫秒)

	/**
	 * Only getMainPicList's success callback fills this list, and it appends; the adapter and the
	 * carousel tick both read it for the page count.
	 */
	List<Object> mPicList = new ArrayList<Object>();

	private static int nowPicPos = 0;
	// 圖片資源
	private static final int[] imgRes = {
			R.mipmap.temp_i,
			R.mipmap.temp_ii,
			R.mipmap.temp_iii
	};

	HomePagerAdapter mHomePagerAdapter;
	ViewPager viewPager,mViewPager;
	CircleIndicator mCircleIndicator;
	int mFocusedPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);

		//手機製造商
		String manufacturer = Build.MANUFACTURER;
		android.util.Log.d("manufacturer", manufacturer);
		AppUtils.setSP(HomePageAct.this, "manufacturer", manufacturer);


        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey("link")){
			   String link = extras.getString("link");
			   Uri linkUri = link != null ? Uri.parse(link) : null;
			   String scheme = linkUri != null ? linkUri.getScheme() : null;
			   // A link with no scheme, or with any scheme but http or https, is ignored, and
			   // set-up goes on either way.
			   if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				   Intent Link = new Intent(Intent.ACTION_VIEW,
						   linkUri);
				   // Sends the view intent to the package named here instead of letting the system
				   // pick a browser.
				   Link.setPackage("com.android.chrome");
				   startActivity(Link);
			   }
            }
        }
        
		// Starts the list empty, since the success callback appends with addAll.
		mPicList.clear();

		// An empty stored id means this install has not registered yet; once insertVolunteers
		// stores the server's id, later launches only log it.
		if(AppUtils.getSP(HomePageAct.this,"volunteers_id").length()==0){
			insertVolunteers();
		}else{
			android.util.Log.d("VolunteersId", AppUtils.getSP(HomePageAct.this,"volunteers_id"));
		}

        enter = (ImageView) findViewById(R.id.enter);
        enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Intent intent = new Intent(HomePageAct.this, MainChooseAct.class);
                startActivity(intent);
				// Finishing keeps Back on the choice screen from returning here.
				finish();
			}
		});

		getMainPicList();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mCircleIndicator = (CircleIndicator)findViewById(R.id.indicator);
	}

	@Override
	protected void onResume() {
		super.onResume();

		FirebaseMessaging.getInstance().subscribeToTopic("mith97");

		AppUtils.sendTokenToServer(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The carousel's timer thread would otherwise go on posting to this finished screen.
		if (timer != null) {
			timer.cancel();
		}
	}

    /**
     * Posts the company id. On success it appends the "list" array to mPicList, builds the adapter
     * over it and starts a Timer that advances the pager. If "list" is missing, the exception is
     * printed and the adapter is built over whatever the list already holds. On failure only the
     * dialog closes, so no pager or timer is set up.
     */
    public void getMainPicList(){
        Map<String, String> params = new HashMap<>();
        params.put("CompanyId", AppUtils.CompanyId);
        if( dialog != null ) dialog.dismiss();
        dialog = ProgressDialog.show(this, null, "讀取中", true);
        dialog.setCancelable(true);
        System.out.println(params);
        RemoteClient.post(
                this,
                "https://app-server.example/webapi/Get_MainPicList",
                params,
                new RemoteClient.RemoteCallback() {
                    @Override
                    public void success(JSONObject data) {
                        System.out.println(data);
                        if( dialog != null ) dialog.dismiss();

                        try {
                            JSONArray arr = data.getJSONArray("list");
                            List<Object> list = AppUtils.toList(arr);
                            mPicList.addAll(list);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        mHomePagerAdapter = new HomePagerAdapter(HomePageAct.this, mPicList);
                        viewPager.setAdapter(mHomePagerAdapter);
                        mCircleIndicator.setViewPager(viewPager);

                        // 定時切換到下一張圖片，到最後一張後回到第一張
                        final Handler handler = new Handler();
                        // Example with three pictures: the ticks show pages 0, 1 and 2 and leave
                        // currentPage at 3, so the fourth tick resets it and shows page 0 again.
                        final Runnable Update = new Runnable() {
                            public void run() {
                                if (currentPage == mPicList.size()) {
                                    currentPage = 0;
                                }
                                viewPager.setCurrentItem(currentPage++, true);
                            }
                        };

                        timer = new Timer(); // 保留引用
                        // The TimerTask runs on the Timer's own thread, so it only posts Update to
                        // the Handler made above, and the pager changes on that Handler's thread.
                        // The first tick comes after DELAY_MS (500 ms), then one every PERIOD_MS
                        // (3000 ms).
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(Update);
                            }
                        }, DELAY_MS, PERIOD_MS);
                    }

                    @Override
                    public void failure(String errorBody) {
                        if( dialog != null ) dialog.dismiss();
                    }
                }
        );
    }

	/**
	 * Registers this install for the company and stores the returned VolunteersId under
	 * "volunteers_id", the key onCreate checks. If the reply lacks VolunteersId, nothing is stored
	 * and the next launch tries again; on failure only the dialog closes.
	 */
	public void insertVolunteers() {
		Map<String, String> params = new HashMap<>();

		params.put("CompanyId", AppUtils.CompanyId);

		if( dialog != null ) dialog.dismiss();
		dialog = ProgressDialog.show(this, null, "讀取中", true);
		dialog.setCancelable(true);

		System.out.println(params);
		RemoteClient.post(
				this,
				"https://app-server.example/webapi/Insert_Volunteers_Company",
				params,
				new RemoteClient.RemoteCallback() {
					@Override
					public void success(JSONObject data) {
						System.out.println(data);
						if(dialog != null ) dialog.dismiss();
						try {

							String VolunteersId = data.getString("VolunteersId");

							android.util.Log.d("VolunteersId", VolunteersId);

							AppUtils.setSP(HomePageAct.this, "volunteers_id", VolunteersId);

						} catch(JSONException e) {
							e.printStackTrace();

						}
					}

					@Override
					public void failure(String errorBody) {
						if( dialog != null ) dialog.dismiss();
					}
				}
		);
	}
}
