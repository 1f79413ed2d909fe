package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One cell of the guide: a programme's title on one line, with a strip along its bottom that
 * shows the part of the programme already aired.
 */
public class ProgramView extends TextView {
    private final Paint progressPaint = new Paint();
    private int secondWidth;
    private int progressHeightPadding;

    public ProgramView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(false);
    }

    /** The width of the aired part in pixels; it may exceed the cell and is clipped to it. */
    public void setSecondWidth(int secondWidth) {
        this.secondWidth = secondWidth;
        invalidate();
    }

    /** A text size in pixels. */
    public void setTextSize(int pixels) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }

    public void setPaddingLeft(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /** Keeps the strip inside the selection border. */
    public void setProgressHeightPadding(int padding) {
        progressHeightPadding = padding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the strip is painted over it.
        super.onDraw(canvas);
        // The strip's right edge is clipped to the cell width less the inset, so any secondWidth
        // larger than the cell stops at the inset edge.
        int right = Math.min(secondWidth, getWidth() - progressHeightPadding);
        // Nothing is drawn unless the aired part reaches past the left inset, for example when
        // secondWidth is 0 or negative.
        if (right > progressHeightPadding) {
            int bottom = getHeight() - progressHeightPadding;
            // The strip is a sixteenth of the height and at least 2 px, so a 48 px cell gets a 3
            // px strip and a 20 px cell gets 2 px.
            int stripHeight = Math.max(2, getHeight() / 16);
            canvas.drawRect(progressHeightPadding, bottom - stripHeight, right, bottom, progressPaint);
        }
    }
}
