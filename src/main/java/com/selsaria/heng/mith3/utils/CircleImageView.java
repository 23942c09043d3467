/*
 * Builds a circular clip path on every draw and lets ImageView paint inside it, so any drawable
 * and scale type ends up cut to a circle.
 */
package com.selsaria.heng.mith3.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its bounds.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused across draws and reset each time, so no new path is allocated per frame.
     */
    Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is offset by the scroll, so the centre adds getScrollX and getScrollY to stay
        // over the view.
        float cx = getScrollX() + getWidth() / 2f;
        float cy = getScrollY() + getHeight() / 2f;
        mClipPath.reset();
        // Radius is half the shorter side: a 200 by 100 view gets a circle of radius 50 centred in
        // it.
        mClipPath.addCircle(cx, cy, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after this view.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
