/*
 * A LinearLayout that reports each call that sets its selected state to an optional listener.
 */
package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GuideRow extends LinearLayout {
    public OnSelectedChangeListener selectedChangeListener;

    public interface OnSelectedChangeListener {
        void onSelectedChanged(boolean isSelected);
    }

    public GuideRow(Context context) {
        super(context);
    }

    public GuideRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSelectedChangeListener(final OnSelectedChangeListener selectedChangeListener) {
        this.selectedChangeListener = selectedChangeListener;
    }

    @Override
    public void setSelected(final boolean selected) {
        // The listener runs before super.setSelected, so during the callback isSelected() still
        // returns the old state while the argument carries the new one. It fires even when the
        // value does not change.
        if(selectedChangeListener != null) selectedChangeListener.onSelectedChanged(selected);
        super.setSelected(selected);
    }
}
