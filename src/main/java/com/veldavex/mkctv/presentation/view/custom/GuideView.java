/*
 * A row of program views in which one child at a time is marked selected through setSelected
 * rather than through focus. Descendants are blocked from focus, so key events reach this view
 * itself. selectedView holds the marked child, and setSelectedView moves the mark and notifies
 * programSelectedListener. Left and right keys, and selectNext and selectPrevious, step through
 * the children; at either end they hand control to the increment or decrement listener.
 * setParentSelectionChanged selects the first child through the listener installed in init, and
 * clears the selection when the parent is deselected.
 */
package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class GuideView extends LinearLayout {
    public interface OnIncrementListener {
        boolean onIncrement(View view, View selectedView);
    }

    public interface OnDecrementListener {
        boolean onDecrement(View view, View selectedView);
    }

    public interface OnProgramSelectedListener {
        void onProgramSelected(View view);
    }

    public interface OnProgramClickListener {
        void onProgramClick(View view);
    }

    public interface OnParentSelectedListener{
        void onParentSelected();
    }

    public View selectedView;
    public boolean parentSelected = false;

    public OnProgramSelectedListener programSelectedListener;
    public OnProgramClickListener programClickListener;
    public OnIncrementListener incrementListener;

    public OnParentSelectedListener parentSelectedListener;
    public OnDecrementListener decrementListener;

    /**
     * Default parent listener installed by init. It selects child 0, or does nothing while the row
     * is empty.
     */
    public final OnParentSelectedListener selectFirstChild = new OnParentSelectedListener() {
        @Override
        public void onParentSelected() {
            final View programView = getFirstVisibleChild();
            if (programView != null)
                setSelectedView(programView);
        }
    };

    private View getFirstVisibleChild(){
        return getChildAt(0);
    }

    public GuideView(Context context) {
        super(context);
        init();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The view's own selected state is ignored; program selection is driven by
     * {@link #setParentSelectionChanged(boolean)} and {@link #setSelectedView(View)}.
     */
    @Override
    public void setSelected(final boolean parentSelected) {
    }

    private void setSelectedChangeListener(final OnParentSelectedListener selectedListener){
        this.parentSelectedListener = selectedListener;
    }

    /**
     * Runs from every constructor. Blocking descendant focus keeps D-pad keys on this view so that
     * onKeyDown can drive the selection.
     */
    public final void init(){
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setSelectedView(null);

        setSelectedChangeListener(selectFirstChild);
    }

    @Override
    public void addView(View view) {
        super.addView(view);

        // The click listener is attached only to views added while programClickListener is set.
        // The lambda checks again, so clearing the listener later is harmless.
        if(programClickListener != null)
            view.setOnClickListener(clickedView -> {
                if (programClickListener != null)
                    programClickListener.onProgramClick(view);
            });

        // If the parent was selected before any program arrived, the first child added becomes the
        // selection here.
        if(getChildCount() == 1 && parentSelected)
            setParentSelectionChanged(true);
    }

    public boolean isParentSelected() {
        return parentSelected;
    }

    /**
     * At the last child, the increment listener gets the current view. With no selection, or a
     * selectedView that is no longer a child, next is null and the listener gets null instead.
     */
    public void selectNext(){
        if (selectedView != null && incrementListener != null && indexOfChild(selectedView) == getChildCount() - 1)
            incrementListener.onIncrement(this, selectedView);
        else {
            View next = getNextView(selectedView);
            if (next != null)
                setSelectedView(next);
            else if (incrementListener != null)
                incrementListener.onIncrement(this, null);
        }
    }

    public void selectPrevious(){
        // Mirrors selectNext: at child 0 the decrement listener receives the current view, and
        // with no usable selection it receives null.
        if (selectedView != null && decrementListener != null && indexOfChild(selectedView) == 0) {
            decrementListener.onDecrement(this, selectedView);
        } else {
            View previous = getPreviousView(selectedView);
            if (previous != null)
                setSelectedView(previous);
            else if (decrementListener != null) {
                decrementListener.onDecrement(this, null);
            }
        }
    }

    /**
     * Returns -1 when nothing is selected. indexOfChild also yields -1 if the selected view has
     * been removed.
     */
    public int getSelectedPosition(){
        if (selectedView == null) return -1;
        return indexOfChild(selectedView);
    }

    /**
     * Unlike selectNext, this path returns the listener's result, so an unhandled edge lets the
     * event propagate. With no selection it returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            final View next = getNextView(selectedView);
            if (next != null) {
                setSelectedView(next);
                return true;
            } else if (incrementListener != null && selectedView != null) {
                return incrementListener.onIncrement(this, selectedView);
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            final View prev = getPreviousView(selectedView);
            if (prev != null) {
                setSelectedView(prev);
                return true;
            } else if (decrementListener != null && selectedView != null) {
                return decrementListener.onDecrement(this, selectedView);
            }
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Clearing the children also drops the selection, so it is not left pointing at a removed
     * child.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        setSelectedView(null);
    }

    public void setDecrementListener(OnDecrementListener listener) {
        decrementListener = listener;
    }

    public void setIncrementListener(OnIncrementListener listener) {
        incrementListener = listener;
    }

    /**
     * parentSelected is stored first so that addView can apply it later to an empty row.
     * Deselecting clears the program selection; selecting calls parentSelectedListener, which by
     * default selects child 0.
     */
    public void setParentSelectionChanged(final boolean isSelected) {
        parentSelected = isSelected;
        if (!isSelected) {
            setSelectedView(null);
        }
        if(parentSelectedListener != null && isSelected)
            parentSelectedListener.onParentSelected();
    }

    public void setProgramClickListener(OnProgramClickListener listener){
        programClickListener = listener;
    }

    public void setProgramSelectedListener(OnProgramSelectedListener listener) {
        programSelectedListener = listener;
    }

    /**
     * Deselects the old view before marking the new one; passing null just clears. Passing the
     * same view toggles it off and on and notifies programSelectedListener again.
     */
    public void setSelectedView(View view) {
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }
        selectedView = view;
        if (selectedView != null) {
            selectedView.setSelected(true);
            if (programSelectedListener != null) {
                programSelectedListener.onProgramSelected(selectedView);
            }
        }
    }

    /**
     * Returns null for a null view or one that is not a child. At index 0, getChildAt(-1) also
     * returns null, which callers treat as the left edge.
     */
    public final View getPreviousView(View currentView){
        if (currentView == null) return null;
        int idx = indexOfChild(currentView);
        if (idx == -1)
            return null;
        return getChildAt(idx - 1);
    }

    public final View getNextView(View currentView){
        if (currentView == null) return null;
        int idx = indexOfChild(currentView);
        if (idx == -1) return null;
        return getChildAt(idx + 1);
    }
}
