/*
 * A horizontal bar of three text tabs, each paired with a background view that is shown only while
 * its tab is selected. The layout is inflated into this LinearLayout, and this view handles clicks
 * for all three tabs. A click on a tab that is not already selected calls setTabClick to update
 * the visuals and mChooseTab, then reports the MultChooseTab constant to the listener. setTabClick
 * can also select a tab directly without notifying anyone.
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
 * 三个tab的横向切换TabBar
 */
public class HorizonalNewThreeTabBar extends LinearLayout implements View.OnClickListener {
    private TextView mTabOne, mTabTwo,mTabThree;

    private View mTabOneBg, mTabTwoBg,mTabThreeBg;

    private MultBarClickListener listener;

    private Context context;

    /**
     * Starts as BAR_ONE even before setTabClick styles any tab, so an early click on tab one is
     * ignored.
     */
    private int mChooseTab = MultChooseTab.BAR_ONE;
    protected LayoutInflater layoutInflater;

    /**
     * Returns the constant last stored by setTabClick, or BAR_ONE if it was never called.
     */
    public int getCurrentChooseTab() {
        return mChooseTab;
    }

    public HorizonalNewThreeTabBar(Context context) {
        super(context);
        init(context, null);
    }

    public HorizonalNewThreeTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizonalNewThreeTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the two-argument constructor, passing on only context and attrs.
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the children here, so initView finds the tabs
        // inside this bar.
        initView(layoutInflater.inflate(R.layout.widget_horizonal_new_three_tab_choose_bar, this));

        mTabOne.setOnClickListener(this);
        mTabTwo.setOnClickListener(this);
        mTabThree.setOnClickListener(this);
    }

    /**
     * Expects all six ids in the layout; if one is missing, its field stays null and later calls
     * on it throw.
     */
    private void initView(View view) {
        mTabOne = view.findViewById(R.id.tab_one);
        mTabOneBg = view.findViewById(R.id.tab_one_bg);

        mTabTwo = view.findViewById(R.id.tab_two);
        mTabTwoBg = view.findViewById(R.id.tab_two_bg);

        mTabThree = view.findViewById(R.id.tab_three);
        mTabThreeBg = view.findViewById(R.id.tab_three_bg);
    }

    /**
     * 初始化数据
     */
    public void initData(String textOne, String textTwo,String textThree) {
        // Sets only the labels; selection and colours stay as they are.
        mTabOne.setText(textOne);
        mTabTwo.setText(textTwo);
        mTabThree.setText(textThree);
    }

    @Override
    public void onClick(View v) {
        // A click on the current tab is ignored. setTabClick runs before the listener, so the
        // listener sees the new state, for example getCurrentChooseTab returning 1002 after tab
        // two is clicked.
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
            case R.id.tab_three:
                if (mChooseTab != MultChooseTab.BAR_THREE) {
                    setTabClick(MultChooseTab.BAR_THREE);
                    if (listener != null) {
                        listener.onMultBarClick(MultChooseTab.BAR_THREE);
                    }
                }
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    /**
     * Shows only the chosen tab's background, gives it text_normal_color and the other two
     * text_hint_color, and stores the choice. BAR_FOUR and any other value change nothing, and the
     * listener is not called from here.
     */
    public void setTabClick(int mCurrentBarName) {
        if (mCurrentBarName == MultChooseTab.BAR_ONE) {
            mTabOneBg.setVisibility(View.VISIBLE);
            mTabTwoBg.setVisibility(View.GONE);

            mTabOne.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color));
            mTabTwo.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabThree.setTextColor(ContextCompat.getColor(context,  R.color.text_hint_color));

            mTabThreeBg.setVisibility(View.GONE);

            mChooseTab = MultChooseTab.BAR_ONE;
        } else if (mCurrentBarName == MultChooseTab.BAR_TWO) {
            mTabOneBg.setVisibility(View.GONE);
            mTabTwoBg.setVisibility(View.VISIBLE);
            mTabThreeBg.setVisibility(View.GONE);

            mChooseTab = MultChooseTab.BAR_TWO;

            mTabOne.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabTwo.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color));
            mTabThree.setTextColor(ContextCompat.getColor(context,  R.color.text_hint_color));
        }else if (mCurrentBarName == MultChooseTab.BAR_THREE) {
            mTabOneBg.setVisibility(View.GONE);
            mTabTwoBg.setVisibility(View.GONE);
            mTabThreeBg.setVisibility(View.VISIBLE);

            mChooseTab = MultChooseTab.BAR_THREE;

            mTabOne.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabTwo.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabThree.setTextColor(ContextCompat.getColor(context,  R.color.text_normal_color));
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setThreeBarClickListener(MultBarClickListener listener) {
        this.listener = listener;
    }
}
