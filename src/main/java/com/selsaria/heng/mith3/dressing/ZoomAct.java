/*
 * Shows one bitmap that arrives through a static field of DressingAct rather than an intent extra,
 * and closes on its button.
 */
package com.selsaria.heng.mith3.dressing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.selsaria.heng.mith3.R;

/**
 * Full-screen view of the outfit picture DressingAct leaves in its static zoomBitmap.
 */
public class ZoomAct extends AppCompatActivity {

    ImageView image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom);

        image = (ImageView) findViewById(R.id.zoom_image);
        // When the static is null the ImageView keeps whatever the layout gives it; this screen
        // only reads the field and never clears it.
        if (DressingAct.zoomBitmap != null) {
            image.setImageBitmap(DressingAct.zoomBitmap);
        }

        findViewById(R.id.btn_close_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
