/*
 * Shows one full-screen tour image. A tap on the enter box opens DressingAct with Pic_Size "Small"
 * and finishes this screen. The read flag is stored as soon as the screen is created, so a user
 * who leaves without tapping still skips the tour next time.
 */
package com.selsaria.heng.mith3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsaria.heng.mith3.dressing.DressingAct;
import com.selsaria.heng.mith3.utils.AppUtils;

public class TourGuideAct extends AppCompatActivity {

    ImageView image;
    ProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour);

        AppUtils.setReadDescription(this, "read_description", true);
        image = (ImageView) findViewById(R.id.image);
        LinearLayout boxEnterTour = (LinearLayout) findViewById(R.id.box_enter_tour);
        boxEnterTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the tour image from the view before the screen closes.
                image.setImageResource(0);
                Intent intent = new Intent(TourGuideAct.this, DressingAct.class);
                intent.putExtra("Pic_Size", "Small");
                startActivity(intent);
                finish();
            }
        });

        image.setImageResource(R.mipmap.tour_bg);
    }
}
