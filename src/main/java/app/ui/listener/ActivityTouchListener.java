/*
 * A single shared touch listener passes every touch event to StartupActivity.handleTouch and
 * returns false, so the event is not consumed and the view's normal handling still runs.
 */
package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import com.veldavex.mkctv.presentation.view.activity.StartupActivity;

public final class ActivityTouchListener implements android.view.View.OnTouchListener {
    public static final ActivityTouchListener INSTANCE = new ActivityTouchListener();

    private ActivityTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        StartupActivity.handleTouch(view, motionEvent);
        return false;
    }
}
