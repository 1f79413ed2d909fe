/*
 * Hosts the player's screen and lets two optional callbacks see key and touch events before the
 * normal view dispatch. Either callback may be null, and then plain FrameLayout dispatch applies.
 * A key event that its callback accepts stops there. A touch event goes to its callback and then
 * to the children as well.
 */
package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The player's screen: key and touch events go to their handlers first, and reach the children
 * only when the handler does not take them.
 */
public class ScreenLayout extends FrameLayout {
    /**
     * Returns true to consume a key event, so that the children and the default focus handling
     * never receive it.
     */
    public interface KeyEventHandler {
        boolean handleKeyEvent(KeyEvent event);
    }

    /**
     * The return value only adds to the result of dispatchTouchEvent. It does not stop the
     * children from getting the event.
     */
    public interface TouchEventHandler {
        boolean handleTouchEvent(MotionEvent event);
    }

    private KeyEventHandler keyEventHandler;
    private TouchEventHandler touchEventHandler;

    public ScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the layout itself can hold focus and receive key events when no child has
        // it.
        setFocusable(true);
        // A clickable view reports touch events as consumed, so the rest of a gesture keeps
        // arriving here after its down event.
        setClickable(true);
    }

    public void setDispatchKeyEventHandler(KeyEventHandler handler) {
        keyEventHandler = handler;
    }

    public void setDispatchTouchEventHandler(TouchEventHandler handler) {
        touchEventHandler = handler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The || short-circuits: when the handler returns true, super.dispatchKeyEvent is skipped,
        // and so are children and focus navigation.
        return (keyEventHandler != null && keyEventHandler.handleKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The handler runs first and its answer is saved, because the next line always dispatches
        // to the children as well.
        boolean handled = touchEventHandler != null && touchEventHandler.handleTouchEvent(event);
        // super is the left operand, so it runs whatever the handler answered; the result is true
        // if either side took the event.
        return super.dispatchTouchEvent(event) || handled;
    }
}
