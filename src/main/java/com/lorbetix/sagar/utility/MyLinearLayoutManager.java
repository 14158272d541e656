/*
 * A vertical LinearLayoutManager with three changes. It turns off predictive item animations. It
 * catches an IndexOutOfBoundsException thrown during layout. It smooth-scrolls at a fixed speed
 * scaled to screen density.
 */
package com.lorbetix.sagar.utility;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class MyLinearLayoutManager extends LinearLayoutManager {

    Context context;
    public MyLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass used for predictive add and
     * remove animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the base layout throws IndexOutOfBoundsException, the trace is printed and the pass
        // ends without rethrowing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {

            //This controls the direction in which smoothScroll looks
            //for your view


            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from this manager, so the scroller follows its orientation and
                // layout direction.
                return MyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            //This returns the milliseconds it takes to
            //scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // For example, at 480 densityDpi this gives about 0.042 ms per pixel, so 1000 px
                // takes about 42 ms.
                return 20f/displayMetrics.densityDpi;
                //20f is the speed you want to scroll,
                //smaller is faster
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);

    }
}
