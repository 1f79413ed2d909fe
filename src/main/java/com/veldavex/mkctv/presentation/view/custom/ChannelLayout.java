/*
 * A RelativeLayout that adds no behavior of its own; it exposes the three standard view
 * constructors so it can be built in code or inflated from XML.
 */
package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChannelLayout extends RelativeLayout {
    public ChannelLayout(Context context) {
        super(context);
    }

    public ChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
