package com.selsaria.heng.mith3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class AppStart extends AppCompatActivity {

	final static String TAG = "AppStartActivity";
	static Context mContext = null;

	Bundle extras;
	ImageView background;
	final Handler handler = new Handler();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		mContext = getApplicationContext();
		background = (ImageView) findViewById(R.id.background);
		extras = getIntent().getExtras();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Waits 1000 ms after each resume, then opens the home page and finishes, so Back never
		// returns to this screen. A pause within the wait drops it (onPause), so it runs once.
		handler.postDelayed(new Runnable() {
            public void run() {
            	Intent intent = new Intent(AppStart.this, HomePageAct.class);
         	   // Launch extras, such as a "link", are passed on only when present.
         	   if(extras != null){
         		   intent.putExtras(extras);
         	   }

        	   startActivity(intent);
        	   
        	   finish();
            }
		}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}
}
