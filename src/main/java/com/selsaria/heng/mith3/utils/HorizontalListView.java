/*
 * The adapter's views are rebuilt whenever the data changes, placed side by side from x 0, and the
 * content is moved with scrollTo rather than by moving children. Once the finger moves farther
 * than the touch slop, this view takes the gesture from its children; a touch released before that
 * becomes an item click. Scrolling stays between 0 and mMaxScrollX, which onLayout recomputes from
 * the children's total width.
 */
package com.selsaria.heng.mith3.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's item views out left to right (each as high as this view, as wide as it
 * wraps), scrolls them by a horizontal drag and reports a tap on an item to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    ListAdapter mAdapter;
    int mTouchSlop;
    /**
     * Largest scrollX, at which the last child's right edge meets this view's right edge; 0 when
     * everything fits.
     */
    int mMaxScrollX;
    /**
     * mDownX is where the touch began, for the slop test; mLastX is the previous drag point, for
     * each scroll step.
     */
    float mDownX, mLastX;
    boolean mDragging;

    /**
     * A change and an invalidation alike rebuild every child from the adapter.
     */
    DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unhooked, so its later changes no longer refill this view; a new
        // adapter also starts back at the left edge.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        scrollTo(0, 0);
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    // One child per adapter item, in adapter order, so a child's index is its position.
    void fillViews() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convertView is passed, so each refill builds fresh views and none are reused.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // A child without params is as wide as it wants and as high as this view.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED width lets each child take its natural width; the height uses this
            // view's own spec.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The width follows the parent's spec; the height is the tallest child, resolved against
        // the height spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit in content coordinates: three 200 px children start at 0, 200 and 400.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // With those three children in a 500 px wide view, a total of 600 gives a limit of 100.
        mMaxScrollX = Math.max(0, x - getWidth());
        // If the data shrank, the old scroll may lie past the new limit, so it is pulled back.
        if (getScrollX() > mMaxScrollX) {
            scrollTo(mMaxScrollX, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
        }
        // True once a drag has begun, so the children get a cancel and the moves come to
        // onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                if (mDragging) {
                    // Moving the finger left raises scrollX: at scrollX 40, a move from x 300 to
                    // 280 gives 60, which is then held within 0 to mMaxScrollX.
                    int x = getScrollX() + (int) (mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), 0);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // The touch x is in view coordinates; adding scrollX gives the content x the
                    // children were laid out in, so at scrollX 100 a tap at 50 hits x 150.
                    clickAt((int) ev.getX() + getScrollX());
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture even over empty space.
        return true;
    }

    void startDragIfMoved(MotionEvent ev) {
        // A move counts only past the slop; resetting mLastX to this point keeps the slop distance
        // itself from jumping the content.
        if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            mLastX = ev.getX();
            if (getParent() != null) {
                // Keeps an enclosing scrolling parent from taking over the rest of this horizontal
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    void clickAt(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                // The child index is the adapter position; a tap past the last child reaches no
                // child and does nothing.
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }
}
