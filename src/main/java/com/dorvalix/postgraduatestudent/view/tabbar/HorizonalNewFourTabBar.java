/*
 * A horizontal bar of four text tabs, each paired with a background view that is shown only while
 * its tab is selected. The layout is inflated into this LinearLayout, and this view handles clicks
 * for all four tabs. A click on a tab that is not already selected calls setTabClick to update the
 * visuals and mChooseTab, then reports the MultChooseTab constant to the listener. setTabClick can
 * also be called directly to select a tab without notifying the listener, and initData sets the
 * four labels.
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
 * 四个tab的横向切换TabBar
 */
public class HorizonalNewFourTabBar extends LinearLayout implements View.OnClickListener {
    private TextView mTabOne, mTabTwo,mTabThree,mTabFour;

    private View mTabOneBg, mTabTwoBg,mTabThreeBg,mTabFourBg;

    private MultBarClickListener listener;

    private Context context;

    /**
     * Starts as BAR_ONE, but the views show whatever the layout defines until setTabClick is first
     * called. A click on tab one before then is ignored because tab one already counts as
     * selected.
     */
    private int mChooseTab = MultChooseTab.BAR_ONE;
    protected LayoutInflater layoutInflater;

    /**
     * Returns the constant last stored by setTabClick, or BAR_ONE if it was never called.
     */
    public int getCurrentChooseTab() {
        return mChooseTab;
    }

    public HorizonalNewFourTabBar(Context context) {
        super(context);
        init(context, null);
    }

    public HorizonalNewFourTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizonalNewFourTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the two-argument constructor, passing on only context and attrs.
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this bar, so initView
        // finds the tab views inside it.
        initView(layoutInflater.inflate(R.layout.widget_horizonal_new_four_tab_choose_bar, this));

        // Only the text views get click listeners; the background views are not wired.
        mTabOne.setOnClickListener(this);
        mTabTwo.setOnClickListener(this);
        mTabThree.setOnClickListener(this);
        mTabFour.setOnClickListener(this);
    }

    /**
     * Expects all eight ids in the layout; if one is missing, its field stays null and the later
     * listener or setTabClick calls throw.
     */
    private void initView(View view) {
        mTabOne = view.findViewById(R.id.tab_one);
        mTabOneBg = view.findViewById(R.id.tab_one_bg);

        mTabTwo = view.findViewById(R.id.tab_two);
        mTabTwoBg = view.findViewById(R.id.tab_two_bg);

        mTabThree = view.findViewById(R.id.tab_three);
        mTabThreeBg = view.findViewById(R.id.tab_three_bg);

        mTabFour = view.findViewById(R.id.tab_four);
        mTabFourBg = view.findViewById(R.id.tab_four_bg);
    }

    /**
     * 初始化数据
     */
    public void initData(String textOne, String textTwo,String textThree,String textFour) {
        // Sets only the labels; selection and colours stay as they are.
        mTabOne.setText(textOne);
        mTabTwo.setText(textTwo);
        mTabThree.setText(textThree);
        mTabFour.setText(textFour);
    }

    @Override
    public void onClick(View v) {
        // Each branch ignores a click on the current tab, so the listener hears only real changes.
        // setTabClick runs first, so getCurrentChooseTab already returns the new tab inside the
        // callback.
        switch (v.getId()) {
            case R.id.tab_one:
                if (mChooseTab != MultChooseTab.BAR_ONE) {
                    setTabClick(MultChooseTab.BAR_ONE);
                    if (listener != null) {
                        // The listener gets the constant itself, for example 1001 for tab one.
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
            case R.id.tab_four:
                if (mChooseTab != MultChooseTab.BAR_FOUR) {
                    setTabClick(MultChooseTab.BAR_FOUR);
                    if (listener != null) {
                        listener.onMultBarClick(MultChooseTab.BAR_FOUR);
                    }
                }
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    /**
     * Selects a tab by its MultChooseTab constant: it shows only that tab's background, gives it
     * text_normal_color and the others text_hint_color, and stores it. Any other value changes
     * nothing, and this method never calls the listener.
     */
    public void setTabClick(int mCurrentBarName) {
        if (mCurrentBarName == MultChooseTab.BAR_ONE) {
            mTabOneBg.setVisibility(View.VISIBLE);
            mTabTwoBg.setVisibility(View.GONE);

            mTabOne.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color));
            mTabTwo.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabThree.setTextColor(ContextCompat.getColor(context,  R.color.text_hint_color));
            mTabFour.setTextColor(ContextCompat.getColor(context,  R.color.text_hint_color));

            mTabThreeBg.setVisibility(View.GONE);
            mTabFourBg.setVisibility(View.GONE);

            mChooseTab = MultChooseTab.BAR_ONE;
        } else if (mCurrentBarName == MultChooseTab.BAR_TWO) {
            mTabOneBg.setVisibility(View.GONE);
            mTabTwoBg.setVisibility(View.VISIBLE);
            mTabThreeBg.setVisibility(View.GONE);
            mTabFourBg.setVisibility(View.GONE);

            mChooseTab = MultChooseTab.BAR_TWO;

            mTabOne.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabTwo.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color));
            mTabThree.setTextColor(ContextCompat.getColor(context,  R.color.text_hint_color));
            mTabFour.setTextColor(ContextCompat.getColor(context,  R.color.text_hint_color));
        }else if (mCurrentBarName == MultChooseTab.BAR_THREE) {
            mTabOneBg.setVisibility(View.GONE);
            mTabTwoBg.setVisibility(View.GONE);
            mTabThreeBg.setVisibility(View.VISIBLE);
            mTabFourBg.setVisibility(View.GONE);

            mChooseTab = MultChooseTab.BAR_THREE;

            mTabOne.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabTwo.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabThree.setTextColor(ContextCompat.getColor(context,  R.color.text_normal_color));
            mTabFour.setTextColor(ContextCompat.getColor(context,  R.color.text_hint_color));
        }else if (mCurrentBarName == MultChooseTab.BAR_FOUR) {
            mTabOneBg.setVisibility(View.GONE);
            mTabTwoBg.setVisibility(View.GONE);
            mTabThreeBg.setVisibility(View.GONE);
            mTabFourBg.setVisibility(View.VISIBLE);

            mChooseTab = MultChooseTab.BAR_FOUR;

            mTabOne.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabTwo.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabThree.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color));
            mTabFour.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color));
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setFourBarClickListener(MultBarClickListener listener) {
        this.listener = listener;
    }
}
