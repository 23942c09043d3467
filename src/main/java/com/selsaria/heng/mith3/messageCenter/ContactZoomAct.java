/*
 * Loads one chat picture, given as a URL string in the intent, into a full-screen ImageView with
 * Glide; the close button only finishes the activity.
 */
package com.selsaria.heng.mith3.messageCenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;

/**
 * Full-screen view of a chat picture, its URL in the extra "Pic_Big".
 */
public class ContactZoomAct extends AppCompatActivity {

    ImageView image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_zoom);

        image = (ImageView) findViewById(R.id.contact_zoom_image);
        String picBig = getIntent().getStringExtra("Pic_Big");
        // Without the extra nothing is loaded and the ImageView keeps what the layout gives it.
        // Glide.with(this) ties the load to this activity, so the load stops when the activity is
        // destroyed.
        if (picBig != null) {
            Glide.with(this).load(picBig).into(image);
        }

        findViewById(R.id.btn_close_contact_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
