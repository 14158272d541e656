/*
 * A BottomNavigationView that also accepts its own single-method listener, wrapping it in the
 * platform's selection listener and passing back that listener's answer.
 */
package com.lorbetix.sagar.utility.BottomViewPager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.MenuItem;

/**
 * The bottom navigation of the video lists.
 */
public class BNVN extends BottomNavigationView {

    public interface OnItemSelectedListener {
        boolean onItemSelected(MenuItem item);
    }

    public BNVN(Context context) {
        super(context);
    }

    public BNVN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNavigationItemSelectedListener(final OnItemSelectedListener listener) {
        setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true shows the tapped item as selected; returning false leaves the
                // selection where it was.
                return listener.onItemSelected(item);
            }
        });
    }
}
