/*
 * A vertical leanback grid with the same adapter-driven selection as the horizontal grid, plus
 * optional centering. Items cannot take focus, so onKeyDown moves the LeanbackAdapter's position
 * and scrollToPositionAligned scrolls to it. With centering on, onSizeChanged derives alignOffset
 * from the view size and the item size, and scrolling places the selected item that many pixels
 * from the start edge. dispatchKeyEvent screens every key for repeated key-ups and routes keys
 * matched by the KeyPressDetector to a long click or a click. The adapter contract and the
 * listener interfaces used by both grids are declared here too.
 */
package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.cache.KeyPressDetector;

public class LeanbackRecyclerView extends VerticalGridView {
    /**
     * Guards initialize so its setup runs only once, even though the method is public.
     */
    public boolean initialized = false;
    public LeanbackAdapter adapter = null;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public OnItemSelectedListener itemSelectedListener;
    public OnItemOverScrollListener overScrollListener;
    public RecyclerView.LayoutManager layoutManager = null;
    public boolean hideSelectionOnFocusLoss = false;
    /**
     * Centering state. itemSize comes from setAlignItemCenter or from the first child; alignIndex
     * and alignOffset are derived in onSizeChanged.
     */
    public boolean alignItemCenter = false;
    public int itemSize = 0;
    public int alignOffset;
    public int alignIndex = 0;

    public int nextKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
    public int prevKeyCode = KeyEvent.KEYCODE_DPAD_UP;
    public int lastAction = KeyEvent.ACTION_UP;

    public KeyPressDetector keyHandler;

    public LeanbackRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public LeanbackRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LeanbackRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public final void initialize() {
        if (initialized) return;
        initialized = true;

        setAnimation(null);
        setItemAnimator(null);
        setHasFixedSize(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        keyHandler = new KeyPressDetector(KeyEvent.KEYCODE_DPAD_CENTER);

        setWindowAlignment(WINDOW_ALIGN_LOW_EDGE);
        setWindowAlignmentOffsetPercent(38f);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Unlike the horizontal grid, this filter covers every key: a key-up right after a key-up
        // skips both the detector and lastAction.
        if (event.getAction() == lastAction && lastAction == KeyEvent.ACTION_UP)
            return super.dispatchKeyEvent(event);

        lastAction = event.getAction();

        // A detector match is always consumed. A null result fires a long click, false on key-up
        // fires a click, and true does nothing, so onKeyDown does not see that key.
        if (itemLongClickListener != null && adapter != null && keyHandler != null && keyHandler.matchesKeyCode(event.getKeyCode())) {
            Boolean result = keyHandler.onKeyEvent(event);
            if (result == null) {
                itemLongClickListener.onItemLongClick(null, adapter.getPosition());
                return true;
            }

            if (result != true) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(null, adapter.getPosition());
                }
            }

            return true;
        }

        if (keyHandler != null)
            keyHandler.reset();

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (hideSelectionOnFocusLoss && adapter != null) {
            if (gainFocus)
                adapter.onFocusGained();
            else adapter.onFocusLost();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (adapter == null)
            return super.onKeyDown(keyCode, event);

        if (keyCode == nextKeyCode) {
            if (overScrollListener != null && adapter.isLast()) {
                overScrollListener.onOverScrollNext(false);
                return true;
            } else {
                // Moves the adapter, then scrolls, centering when enabled. The animated flag is
                // set after the scroll.
                if (adapter != null) {
                    adapter.moveNext();
                    scrollToPositionAligned(adapter.getPosition(), true);
                    adapter.setAnimated(true);
                }
                return true;
            }
        } else if (keyCode == prevKeyCode) {
            if (overScrollListener != null && adapter.isFirst()) {
                overScrollListener.onOverScrollPrevious(false);
                return true;
            } else {
                if (adapter != null) {
                    adapter.movePrevious();
                    scrollToPositionAligned(adapter.getPosition(), true);
                    adapter.setAnimated(true);
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(null, adapter.getPosition());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_A) {
            // The A key also clicks, but it passes a newly created View instead of null, so the
            // listener can tell it apart from the center and enter keys.
            if (itemClickListener != null)
                itemClickListener.onItemClick(new View(getContext()), adapter.getPosition());
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Runs only with centering enabled and a recorded LinearLayoutManager. The offset is not
        // recomputed until the next size change.
        if (!alignItemCenter || !(layoutManager instanceof LinearLayoutManager)) return;

        // derive the centering offset from how many items fit into the view
        if (((LinearLayoutManager) layoutManager).getOrientation() == VERTICAL) {
            // Without a given itemSize, the first child's height is used. With no children, or a
            // height of zero, nothing is recomputed.
            if (itemSize == 0 && getChildCount() > 0) {
                View itemView = getChildAt(0);
                if (itemView != null)
                    itemSize = itemView.getHeight();
            }

            if (itemSize == 0)
                return;

            // Example: h 1000 with itemSize 120 gives round(8.33) = 8 items, so alignIndex is 8/2
            // = 4 and alignOffset is (4 - 1) * 120 = 360. With h 1080 and itemSize 200, 5.4 rounds
            // to 5 and 2.5 rounds up to 3, giving 400.
            alignIndex = (int) Math.round(Math.round((float) h / itemSize) / 2f);
            alignOffset = alignIndex * itemSize - itemSize;
        } else {
            if (itemSize == 0 && getChildCount() > 0) {
                View itemView = getChildAt(0);
                if (itemView != null)
                    itemSize = itemView.getWidth();
            }

            if (itemSize == 0)
                return;

            // The same computation runs across the width. For example, w 1920 with 300-wide items
            // gives 6, then alignIndex 3 and alignOffset 600.
            alignIndex = (int) Math.round(Math.round((float) w / itemSize) / 2f);
            alignOffset = alignIndex * itemSize - itemSize;
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        // Only LeanbackAdapter instances are stored and given the current click and selection
        // listeners.
        if (!(adapter instanceof LeanbackAdapter))
            return;

        this.adapter = (LeanbackAdapter) adapter;
        this.adapter.setItemSelectedListener(itemSelectedListener);
        this.adapter.setItemClickListener(itemClickListener);
    }

    public void setShouldAlignCenter(boolean alignCenter){}

    @Deprecated
    public void setAlignItemCenter(boolean alignCenter, int alignOffset, int alignIndex) {
        alignItemCenter = alignCenter;
        this.alignOffset = alignOffset;
        this.alignIndex = alignIndex;
    }

    /**
     * Only stores the item size. alignOffset follows at the next onSizeChanged, so calling this
     * after the view has its size keeps the old offset.
     */
    public void setAlignItemCenter(boolean alignCenter, int itemSize) {
        alignItemCenter = alignCenter;
        this.itemSize = itemSize;
    }

    public void setHideSelectionOnFocusLoss(boolean hideOnFocusLoss) {
        this.hideSelectionOnFocusLoss = hideOnFocusLoss;
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);

        if (layoutManager == null)
            return;

        this.layoutManager = layoutManager;

        // Vertical managers step with down and up, horizontal ones with right and left. Other
        // managers keep the current keys.
        if (this.layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) this.layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
                nextKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                prevKeyCode = KeyEvent.KEYCODE_DPAD_UP;
            } else {
                nextKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                prevKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;

        if (adapter != null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnItemOverScrollListener(OnItemOverScrollListener listener) {
        this.overScrollListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;

        if (adapter != null)
            adapter.setItemSelectedListener(itemSelectedListener);
    }

    public void setSelectedPosition(int position, boolean animated) {
        setSelectedPosition(position, animated, false);
    }

    /**
     * Sets the adapter's position and animation flag, then scrolls. alignCenter routes through
     * scrollToPositionAligned with animated true, whatever the animated argument is. With no
     * adapter there is no scroll either.
     */
    public void setSelectedPosition(int position, boolean animated, boolean alignCenter) {
        if (adapter == null) return;

        adapter.setPosition(position);
        adapter.setAnimated(animated);

        if (alignCenter) scrollToPositionAligned(position, true);
        else if (layoutManager == null) setSelectedPosition(position);
        else layoutManager.scrollToPosition(position);
    }

    /**
     * Falls back to the grid's selection when no manager is recorded, and to a plain scroll when
     * centering is off. With a LinearLayoutManager the item is placed alignOffset pixels from the
     * start edge; for example, 360 puts it in the fourth 120-pixel slot. animated false uses
     * offset 0, which puts it at the edge.
     */
    public final void scrollToPositionAligned(int position, boolean animated) {
        if (layoutManager == null) {
            setSelectedPosition(position);
            return;
        }

        if (!alignItemCenter) {
            layoutManager.scrollToPosition(position);
            return;
        }

        if (layoutManager instanceof LinearLayoutManager)
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, animated ? alignOffset : 0);
        else {
            setSelectedPosition(position);
            scrollToPosition(position);
        }
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews) {
        super.swapAdapter(adapter, removeAndRecycleExistingViews);

        if (!(adapter instanceof LeanbackAdapter))
            return;

        this.adapter = (LeanbackAdapter) adapter;
        this.adapter.setItemSelectedListener(itemSelectedListener);
        this.adapter.setItemClickListener(itemClickListener);
    }

    /**
     * Contract the grids rely on: the adapter owns the selected position, moves it on request and
     * reports it back, and the views keep no copy. The grids call onFocusGained and onFocusLost
     * only when hideSelectionOnFocusLoss is enabled.
     */
    public interface LeanbackAdapter {
        void moveNext();
        void movePrevious();
        int getPosition();
        void setPosition(int position);
        boolean isFirst();
        boolean isLast();
        void setAnimated(boolean animated);
        void setItemClickListener(OnItemClickListener listener);
        void setItemSelectedListener(OnItemSelectedListener listener);
        /** Called when RecyclerView gains focus. */
        void onFocusGained();
        /** Called when RecyclerView loses focus. */
        void onFocusLost();
    }

    /**
     * The grids pass a null view for key presses, except the A key handler in the vertical grid.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Both grids call these with false when an arrow key is pressed at the first or last item.
     */
    public interface OnItemOverScrollListener {
        void onOverScrollPrevious(boolean initiatedByUser);

        void onOverScrollNext(boolean initiatedByUser);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
