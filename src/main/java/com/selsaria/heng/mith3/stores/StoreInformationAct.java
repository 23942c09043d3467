/*
 * Shows one store's details, taken from a JSON string in the "json" extra that StoreListAct builds
 * from a tapped row. The string is parsed into a map with AppUtils.toMap, and each view is filled
 * from that map through SimpleUtil.getString, keyed by names such as "BranchName", "Address",
 * "OpenTime" and "Phone". The large picture is loaded with Glide, and a long address is given a
 * fixed width so it wraps. The navigation icon opens Google Maps turn-by-turn navigation to the
 * store's "Lat" and "Lng" values.
 */
package com.selsaria.heng.mith3.stores;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreInformationAct extends AppCompatActivity{
    ImageView btnBack;
    Map<String, Object> map;

    TextView title;
    ImageView storeImage;
    TextView storeNameCh;
    TextView txtAddress;
    TextView txtOpening;
    TextView txtPhone;
    TextView txtLine;

    ImageView navigation;
    String lat;
    String lng;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_information);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The key "json" matches the extra put by StoreListAct's row click listener, where the row
        // map is serialised with JSONObject.toString.
        if(getIntent()!=null && getIntent().hasExtra("json")){
            String json = getIntent().getStringExtra("json");
            JSONObject jo = null;
            try {
                jo = new JSONObject(json);
                map = AppUtils.toMap(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        title = (TextView)findViewById(R.id.title);
        title.setText(SimpleUtil.getString(map, "BranchName"));

        storeImage = (ImageView)findViewById(R.id.store_image);
        // The picture is loaded only when its value is not the four-letter text "null", which is
        // how a JSON null can come through as a string. Otherwise the image the layout declares
        // stays in place.
        if (!SimpleUtil.getString(map, "Pic_Big").equals("null")) {
            Glide.with(this).load(SimpleUtil.getString(map, "Pic_Big")).into(storeImage);
        }

        storeNameCh = (TextView)findViewById(R.id.store_name_ch);
        storeNameCh.setText(SimpleUtil.getString(map, "BranchName"));

        txtAddress = (TextView)findViewById(R.id.txt_address);
        txtAddress.setText(SimpleUtil.getString(map, "Address"));

        txtOpening = (TextView)findViewById(R.id.txt_opening);
        txtOpening.setText(SimpleUtil.getString(map, "OpenTime"));

        txtPhone = (TextView)findViewById(R.id.txt_phone);
        txtPhone.setText(SimpleUtil.getString(map, "Phone"));

        txtLine = (TextView)findViewById(R.id.txt_line);
        txtLine.setText(SimpleUtil.getString(map, "LineAt"));

        // Cap the address width so long addresses wrap
        txtAddress.measure(0, 0);
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so the width is the text's
        // natural one-line width in pixels. With a natural width of 750 the view is fixed at 600
        // and the text wraps, while at 420 the layout's own width is kept. The cast requires the
        // view's parent to be a RelativeLayout.
        int width = txtAddress.getMeasuredWidth();
        if(width>=600){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)txtAddress.getLayoutParams();
            layoutParams.width = 600;
            txtAddress.setLayoutParams(layoutParams);
        }

        // The coordinates are read once here as strings, and the click listener uses these fields
        // rather than reading the map again.
        lat = SimpleUtil.getString(map, "Lat");
        lng = SimpleUtil.getString(map, "Lng");
        navigation = (ImageView)findViewById(R.id.img_navigation);
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With lat "25.03" and lng "121.56" this gives "google.navigation:q=25.03,121.56".
                String url = "google.navigation:q="+lat+","+lng;

                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limiting the intent to the Google Maps package means no other app can handle it.
                // If that app is missing, startActivity throws ActivityNotFoundException.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }

        });

    }
}
