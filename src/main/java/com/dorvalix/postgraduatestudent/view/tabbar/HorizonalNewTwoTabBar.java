/*
 * A horizontal bar of two text tabs, each with a background view shown only while it is selected.
 * A click on the unselected tab calls setTabClick to restyle both tabs and update mChooseTab, then
 * tells the listener which MultChooseTab constant is now selected. setTabClick can also switch
 * tabs from code without notifying anyone.
 */
package com.dorvalix.postgraduatestudent.view.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvalix.postgraduatestudent.R;

/**
 * 两个tab的横向切换TabBar
 */
public class HorizonalNewTwoTabBar extends LinearLayout implements View.OnClickListener {
    private TextView mTabOne, mTabTwo;

    private View mTabOneBg, mTabTwoBg;

    private MultBarClickListener listener;

    private Context context;

    /**
     * BAR_ONE counts as selected from the start, so tab one ignores clicks until tab two has been
     * chosen.
     */
    private int mChooseTab = MultChooseTab.BAR_ONE;
    protected LayoutInflater layoutInflater;

    public int getCurrentChooseTab() {
        return mChooseTab;
    }

    public HorizonalNewTwoTabBar(Context context) {
        super(context);
        init(context, null);
    }

    public HorizonalNewTwoTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizonalNewTwoTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the two-argument constructor, passing on only context and attrs.
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the children here, so initView can find the
        // tabs.
        initView(layoutInflater.inflate(R.layout.widget_horizonal_new_two_tab_choose_bar, this));

        mTabOne.setOnClickListener(this);
        mTabTwo.setOnClickListener(this);
    }

    private void initView(View view) {
        mTabOne = view.findViewById(R.id.tab_one);
        mTabOneBg = view.findViewById(R.id.tab_one_bg);

        mTabTwo = view.findViewById(R.id.tab_two);
        mTabTwoBg = view.findViewById(R.id.tab_two_bg);
    }

    /**
     * 初始化数据
     */
    public void initData(String textOne, String textTwo) {
        mTabOne.setText(textOne);
        mTabTwo.setText(textTwo);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the tab that is already selected are ignored. The state is updated before the
        // listener runs.
        switch (v.getId()) {
            case R.id.tab_one:
                if (mChooseTab != MultChooseTab.BAR_ONE) {
                    setTabClick(MultChooseTab.BAR_ONE);
                    if (listener != null) {
                        listener.onMultBarClick(MultChooseTab.BAR_ONE);
                    }
                }
                break;
            case R.id.tab_two:
                if (mChooseTab != MultChooseTab.BAR_TWO) {
                    setTabClick(MultChooseTab.BAR_TWO);
                    if (listener != null) {
                        listener.onMultBarClick(MultChooseTab.BAR_TWO);
                    }
                }
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    /**
     * Shows the chosen tab's background and normal text colour and dims the other tab. Values
     * other than BAR_ONE and BAR_TWO change nothing.
     */
    public void setTabClick(int mCurrentBarName) {
        if (mCurrentBarName == MultChooseTab.BAR_ONE) {
            mTabOneBg.setVisibility(View.VISIBLE);
            mTabTwoBg.setVisibility(View.GONE);

            mTabOne.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color));
            mTabTwo.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));

            mChooseTab = MultChooseTab.BAR_ONE;
        } else if (mCurrentBarName == MultChooseTab.BAR_TWO) {
            mTabOneBg.setVisibility(View.GONE);
            mTabTwoBg.setVisibility(View.VISIBLE);

            mChooseTab = MultChooseTab.BAR_TWO;

            mTabOne.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabTwo.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color));
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setTwoBarClickListener(MultBarClickListener listener) {
        this.listener = listener;
    }
}
