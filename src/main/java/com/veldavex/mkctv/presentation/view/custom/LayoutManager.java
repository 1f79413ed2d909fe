/*
 * A LinearLayoutManager with only the four-argument constructor, which RecyclerView uses when a
 * layout manager class is named in XML attributes.
 */
package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LayoutManager extends LinearLayoutManager{

    public LayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
