/*
 * Fakes an endless loop by giving the ViewPager many copies of the items. The adapter reports size
 * times LOOPS pages, maps each position back to an item with a modulo, and has the ViewFactory
 * build each page's view. setDataList resets the data, the dots and the current page to the middle
 * copy. start posts the next Runnable, which moves one page forward every INTERVAL ms and reposts
 * itself. The page listener and setDataList both pass the real index to updateIndicator.
 * setViewFactory must come before any page is built, because instantiateItem calls the factory
 * directly.
 */
package com.dorvalix.postgraduatestudent.view.circleViewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping banner: pages come from a ViewFactory, turn every few seconds once started, and show
 * one dot per item at the bottom.
 */
public class BannerView extends FrameLayout {
    private static final long INTERVAL = 3000;
    /**
     * With 3 items there are 600 pages and startItem is 300, leaving 300 swipes of room in each
     * direction before an end is reached.
     */
    private static final int LOOPS = 200;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<Object> dataList = new ArrayList<>();
    private ViewFactory<Object> viewFactory;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int item = viewPager.getCurrentItem() + 1;
            // With 3 items, going on from page 599 would give 600, which is past the end, so it
            // jumps to 300. The real index there is 0, the item that would have come next anyway.
            if (item >= pageCount()) viewPager.setCurrentItem(startItem(), false);
            else viewPager.setCurrentItem(item, true);
            postDelayed(this, INTERVAL);
        }
    };

    public interface ViewFactory<T> {
        View create(T item, int position, ViewGroup container);
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                int real = position % dataList.size();
                View view = viewFactory.create(dataList.get(real), real, container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so new
                // data replaces views already shown.
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position % dataList.size());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void setViewFactory(ViewFactory<?> factory) {
        viewFactory = (ViewFactory<Object>) factory;
    }

    public void setDataList(List<?> list) {
        // Auto turning stops here, and only start turns it back on.
        removeCallbacks(next);
        dataList.clear();
        if (list != null) dataList.addAll(list);
        indicator.removeAllViews();
        // The loop condition adds no dots at all for zero or one item.
        for (int i = 0; dataList.size() > 1 && i < dataList.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicator.addView(new View(getContext()), lp);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        if (!dataList.isEmpty()) {
            // An empty list skips this step, since there is no page to show and no dot to colour.
            viewPager.setCurrentItem(startItem(), false);
            updateIndicator(0);
        }
    }

    /** Starts turning the pages; a single item does not turn. */
    public void start() {
        removeCallbacks(next);
        if (dataList.size() > 1) postDelayed(next, INTERVAL);
    }

    private int pageCount() {
        return dataList.size() > 1 ? dataList.size() * LOOPS : dataList.size();
    }

    private int startItem() {
        return dataList.size() > 1 ? dataList.size() * (LOOPS / 2) : 0;
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // 0x80FFFFFF is white at half alpha, used for the dots that are not selected.
            dot.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
