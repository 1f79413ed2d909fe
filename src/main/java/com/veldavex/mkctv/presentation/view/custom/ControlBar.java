/*
 * A horizontal bar of controls that remembers which child last held focus and hands vertical focus
 * back to it, or to a middle child when none is remembered. requestChildFocus records the index,
 * and addFocusables and onRequestFocusInDescendants read it. When centerX is positive, onMeasure
 * resets each child's start margin so each adjacent pair is centred on that x, and widens the bar
 * by the total change.
 */
package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ControlBar extends LinearLayout {

    /**
     * Index of the child that last took focus. It is -1 until one does, and any out-of-range value
     * falls back to getMiddleIndex.
     */
    public int selectedIndex = -1;
    public int centerX;
    public boolean middleFocusDefault = true;

    public int getMiddleIndex() {
        // With five children this gives 2, and with four it also gives 2. When middleFocusDefault
        // is false the first child is used instead.
        final int middle = middleFocusDefault ? getChildCount() / 2 : 0;
        return middle;
    }

    public ControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // For up and down, only the remembered child (or the middle one) is offered, so entering
        // the bar vertically lands on it. Left and right expose every child through the default
        // search.
        switch (direction) {
            case View.FOCUS_DOWN:
            case View.FOCUS_UP:
                if (selectedIndex >= 0 && selectedIndex < getChildCount())
                    views.add(getChildAt(selectedIndex));
                else if (getChildCount() > 0)
                    views.add(getChildAt(getMiddleIndex()));

                break;
            default:
                super.addFocusables(views, direction, focusableMode);
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A centerX of 0 or less keeps the plain LinearLayout measurement.
        if (centerX <= 0) return;

        int delta = 0;
        for (int i = 0, size = getChildCount() - 1; i < size; i++) {
            View a = getChildAt(i);
            View b = getChildAt(i + 1);

            final int aWidth = a.getMeasuredWidth();
            final int bWidth = b.getMeasuredWidth();
            final int totalWidth = aWidth + bWidth;
            // Example: centerX 200 with widths 100 and 60 gives 200 - 160/2 = 120. If b's margin
            // was 0, delta grows by 120 and the bar is measured 120 px wider. A later pass finds
            // the margin already at 120 and adds nothing.
            final int idealOffset = centerX - totalWidth/2;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) b.getLayoutParams();

            final int before = params.getMarginStart();
            final int after = idealOffset;
            final int offset = after - before;

            params.setMarginStart(idealOffset);
            b.setLayoutParams(params);

            delta += offset;
        }

        setMeasuredDimension(getMeasuredWidth() + delta, getMeasuredHeight());
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (getChildCount() > 0) {
            final int index = (selectedIndex >= 0 && selectedIndex < getChildCount() ? selectedIndex : getMiddleIndex());
            final View view = getChildAt(index);

            if (view.requestFocus(direction, previouslyFocusedRect))
                return true;
        }

        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Runs when focus moves into this bar, so the stored index follows the direct child that
        // holds focus.
        selectedIndex = indexOfChild(child);
    }
}
