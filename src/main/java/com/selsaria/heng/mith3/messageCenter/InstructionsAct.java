/*
 * Reuses the tour layout to show one fixed instruction picture; tapping the enter box clears the
 * picture and closes the screen.
 */
package com.selsaria.heng.mith3.messageCenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsaria.heng.mith3.R;

/**
 * The dressing room's instruction picture, in the tour layout. Unlike TourGuideAct, the enter box
 * only closes the screen.
 */
public class InstructionsAct extends AppCompatActivity {

    ImageView image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour);

        image = (ImageView) findViewById(R.id.image);
        LinearLayout boxEnterTour = (LinearLayout) findViewById(R.id.box_enter_tour);
        boxEnterTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resource id 0 clears the ImageView's drawable, so the picture is let go as the
                // screen closes.
                image.setImageResource(0);
                finish();
            }
        });

        // Set after the listener is attached; the order has no effect, because a click can only
        // arrive after onCreate has returned.
        image.setImageResource(R.mipmap.tour_bg);
    }
}
