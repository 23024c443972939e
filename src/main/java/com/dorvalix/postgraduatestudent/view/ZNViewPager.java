/*
 * A ViewPager that only passes both constructors on to ViewPager and adds no behaviour of its own.
 */
package com.dorvalix.postgraduatestudent.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's page container.
 */
public class ZNViewPager extends ViewPager {
    public ZNViewPager(Context context) {
        super(context);
    }

    public ZNViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
