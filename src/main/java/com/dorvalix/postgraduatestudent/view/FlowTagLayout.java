/*
 * Custom view group that makes one TextView per string and places the tags left to right, starting
 * a new row when the next tag would pass the available width. initData rebuilds every tag and
 * clears the choice. setChoosePosition restyles all tags so that only the tag at the chosen index
 * looks highlighted. onMeasure and onLayout use the same wrap rule and the same 8 dp gap between
 * tags and rows, so the measured size matches where the tags are placed. A tap only reports the
 * index and text; the listener must call setChoosePosition itself if the highlight should move.
 */
package com.dorvalix.postgraduatestudent.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvalix.postgraduatestudent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays text tags out in rows that wrap. setChoosePosition highlights one tag; a tap reports the
 * tag's position and text to the listener.
 */
public class FlowTagLayout extends ViewGroup {
    private final List<String> dataList = new ArrayList<>();
    /**
     * -1 means no choice. Any index outside the tag range also highlights nothing, because
     * updateTags only compares it against child indexes.
     */
    private int choosePosition = -1;
    private OnTagSelectListener onTagSelectListener;
    private final int spacing;

    public interface OnTagSelectListener {
        void onItemSelect(FlowTagLayout parent, int position, String name);
    }

    public FlowTagLayout(Context context) {
        this(context, null);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        onTagSelectListener = listener;
    }

    public void initData(List<String> list) {
        dataList.clear();
        dataList.addAll(list);
        // Resetting the choice keeps an earlier selection from marking a tag in the new list.
        choosePosition = -1;
        removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            // The listener is read when the tag is tapped, so a listener set after initData still
            // receives taps.
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(dataList.get(i));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setSingleLine(true);
            tag.setPadding(dp(12), dp(5), dp(12), dp(5));
            tag.setOnClickListener(v -> {
                if (onTagSelectListener != null) {
                    onTagSelectListener.onItemSelect(this, position, dataList.get(position));
                }
            });
            addView(tag);
        }
        // Styling runs after the views are added, because updateTags walks the current children.
        updateTags();
    }

    public void setChoosePosition(int position) {
        choosePosition = position;
        updateTags();
    }

    /**
     * No restyle is needed here because no children are left.
     */
    public void clearDataList() {
        dataList.clear();
        choosePosition = -1;
        removeAllViews();
    }

    /**
     * Every call builds a fresh background for each tag. The chosen tag gets a white fill, a 1 dp
     * red border and red text; the others get a light grey fill and grey text.
     */
    private void updateTags() {
        int red = ContextCompat.getColor(getContext(), R.color.color_main_red);
        for (int i = 0; i < getChildCount(); i++) {
            boolean chosen = i == choosePosition;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(14));
            bg.setColor(chosen ? Color.WHITE : 0xFFF5F5F5);
            if (chosen) bg.setStroke(dp(1), red);
            TextView tag = (TextView) getChildAt(i);
            tag.setBackground(bg);
            tag.setTextColor(chosen ? red : 0xFF666666);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // When the width is unspecified, there is no limit and every tag stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // AT_MOST at the content width keeps a single tag from measuring wider than a row.
        // Math.max stops the size going negative when the padding is wider than the view.
        int childSpec = widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
        int lineWidth = 0, lineHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children are skipped here and in onLayout, so they take no space.
            if (child.getVisibility() == GONE) continue;
            measureChild(child, childSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // lineWidth > 0 keeps the first tag on its row even when it is too wide. For example,
            // with maxWidth 300, spacing 16, a row of 200 and a next tag of 90, 306 > 300, so the
            // tag wraps.
            if (lineWidth > 0 && lineWidth + spacing + w > maxWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Spacing goes only between tags, never before the first tag in a row.
            lineWidth += (lineWidth > 0 ? spacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last row is only added to the totals here, after the loop.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize applies EXACTLY and AT_MOST limits from the parent to the content size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is relative to the view's own left edge and sits inside the right
        // padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Same rule as onMeasure. x already includes the gap after the previous tag, so x + w
            // > maxRight matches lineWidth + spacing + w > maxWidth when the view gets its
            // measured width.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. For example, 8 dp at density 2.75 gives 22 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
