/*
 * A horizontal leanback grid whose selected item is tracked by a LeanbackAdapter instead of by
 * child focus. Items cannot take focus, so the grid's own onKeyDown moves the adapter's position
 * and then scrolls to it. The center key first passes through dispatchKeyEvent, where a
 * KeyPressDetector result decides between a long click and a click. Listeners may be set before or
 * after the adapter, because setAdapter and the setters both push the click and selection
 * listeners to it. On devices without D-pad navigation, the constructor installs a horizontal
 * LinearLayoutManager with a divider.
 */
package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.cache.KeyPressDetector;
import app.network.cache.ViewUtils;

import com.veldavex.mkctv.R;

public class HorizontalLeanbackRecyclerView extends HorizontalGridView {
    /**
     * Set only for LeanbackAdapter instances. While it is null, the key handling below falls back
     * to the default grid behavior.
     */
    public LeanbackRecyclerView.LeanbackAdapter adapter = null;
    public LeanbackRecyclerView.OnItemClickListener itemClickListener;
    public LeanbackRecyclerView.OnItemLongClickListener itemLongClickListener;
    public LeanbackRecyclerView.OnItemSelectedListener itemSelectedListener;
    public LeanbackRecyclerView.OnItemOverScrollListener overScrollListener;
    /**
     * Records the manager passed through setLayoutManager. When it is null, positioning uses the
     * grid's own setSelectedPosition.
     */
    public RecyclerView.LayoutManager layoutManager = null;
    public boolean hideSelectionOnFocusLoss = false;

    /**
     * Keys that step forward and back. setLayoutManager switches them to down and up for a
     * vertical LinearLayoutManager.
     */
    public int nextKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
    public int prevKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
    /**
     * Last action seen for the center key, used to drop a repeated key-up.
     */
    public int lastAction = KeyEvent.ACTION_UP;

    public KeyPressDetector keyHandler;

    public HorizontalLeanbackRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalLeanbackRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HorizontalLeanbackRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setAnimation(null);
        setItemAnimator(null);
        setHasFixedSize(true);
        // Items cannot take focus, so keys reach this view and the selection lives in the adapter.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        keyHandler = new KeyPressDetector(KeyEvent.KEYCODE_DPAD_CENTER);

        setWindowAlignment(WINDOW_ALIGN_LOW_EDGE);
        // Anchors the selected item near the low edge, at an offset percentage that depends on the
        // device type.
        setWindowAlignmentOffsetPercent(ViewUtils.isLeanbackDevice(getContext()) ? 18f : 17f);

        // for devices without D-pad navigation
        if (!ViewUtils.hasDpadNavigation(getContext())) {
            // use a horizontal linear list
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            setLayoutManager(manager);

            // add divider
            DividerItemDecoration itemDecorations = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.group_item_divider);
            // If the drawable is missing, no divider decoration is added at all.
            if (drawable != null) {
                itemDecorations.setDrawable(drawable);
                addItemDecoration(itemDecorations);
            }
        }
    }

    /**
     * The adapter advances first, so getPosition returns the new index to scroll to. No bounds
     * check is made here; that is left to the adapter.
     */
    public void moveNext() {
        if (adapter == null) return;

        adapter.moveNext();
        moveToPosition(adapter.getPosition());
        adapter.setAnimated(true);
    }

    public void movePrevious() {
        if (adapter == null) return;

        adapter.movePrevious();
        moveToPosition(adapter.getPosition());
        adapter.setAnimated(true);
    }

    public final void moveToPosition(int position) {
        if (layoutManager == null) {
            setSelectedPosition(position);
        } else {
            layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // ignore consecutive key up event if action is up
            if (event.getAction() == lastAction && lastAction == KeyEvent.ACTION_UP)
                return super.dispatchKeyEvent(event);

            // lastAction updates only for events that pass the filter above: DOWN then UP are both
            // processed, but a second UP in a row is not.
            lastAction = event.getAction();

            // With a long-click listener and an adapter, a matched center event is always
            // consumed. A null result fires a long click, a false result on key-up fires a normal
            // click, and true does nothing. In this case onKeyDown never sees the center key.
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

            // When that path is skipped, the detector is reset and the event continues to the grid
            // and onKeyDown.
            if (keyHandler != null)
                keyHandler.reset();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Focus changes reach the adapter only when hideSelectionOnFocusLoss is on.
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

        // At the last item, an overscroll listener takes the key instead of a move; without a
        // listener, the adapter is asked to move anyway. With an adapter present, the next and
        // previous keys are always consumed.
        if (keyCode == nextKeyCode) {
            if (overScrollListener != null && adapter.isLast()) {
                overScrollListener.onOverScrollNext(false);
                return true;
            } else {
                moveNext();
                return true;
            }
        } else if (keyCode == prevKeyCode) {
            if (overScrollListener != null && adapter.isFirst()) {
                overScrollListener.onOverScrollPrevious(false);
                return true;
            } else {
                movePrevious();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // Reached for the center key only when dispatchKeyEvent did not consume it. Clicks
            // report a null view and the adapter's position.
            if (itemClickListener != null)
                itemClickListener.onItemClick(null, adapter.getPosition());
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        // Any adapter is handed to the grid, but only a LeanbackAdapter is stored and given the
        // current listeners. The long-click listener is never forwarded to it.
        if (!(adapter instanceof LeanbackRecyclerView.LeanbackAdapter))
            return;

        this.adapter = (LeanbackRecyclerView.LeanbackAdapter) adapter;
        this.adapter.setItemSelectedListener(itemSelectedListener);
        this.adapter.setItemClickListener(itemClickListener);
    }

    public void setHideSelectionOnFocusLoss(boolean hideOnFocusLoss) {
        this.hideSelectionOnFocusLoss = hideOnFocusLoss;
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);

        // A null manager reaches the grid but leaves the recorded manager and the key codes
        // unchanged. Non-linear managers keep the current key codes.
        if (layoutManager == null)
            return;

        this.layoutManager = layoutManager;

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

    public void setOnItemClickListener(LeanbackRecyclerView.OnItemClickListener listener) {
        this.itemClickListener = listener;

        if (adapter != null)
            adapter.setItemClickListener(itemClickListener);
    }

    public void setOnItemLongClickListener(LeanbackRecyclerView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnItemOverScrollListener(LeanbackRecyclerView.OnItemOverScrollListener listener) {
        this.overScrollListener = listener;
    }

    public void setOnItemSelectedListener(LeanbackRecyclerView.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;

        if (adapter != null)
            adapter.setItemSelectedListener(itemSelectedListener);
    }

    /**
     * Sets the adapter's position and animation flag before scrolling. With no adapter, nothing
     * happens, not even a scroll.
     */
    public void setSelectedPosition(int position, boolean animated) {
        if (adapter == null) return;

        adapter.setPosition(position);
        adapter.setAnimated(animated);

        if (layoutManager == null) {
            setSelectedPosition(position);
        } else {
            layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews) {
        // Same bookkeeping as setAdapter.
        super.swapAdapter(adapter, removeAndRecycleExistingViews);

        if (!(adapter instanceof LeanbackRecyclerView.LeanbackAdapter))
            return;

        this.adapter = (LeanbackRecyclerView.LeanbackAdapter) adapter;
        this.adapter.setItemSelectedListener(itemSelectedListener);
        this.adapter.setItemClickListener(itemClickListener);
    }
}
