/*
 * A one-shot pre-draw hook: once the times header is laid out, it unregisters itself and calls
 * setupGuide with widths measured from the header and date views.
 */
package app.ui.listener;

import android.view.ViewTreeObserver;

import com.veldavex.mkctv.presentation.view.activity.EpgActivity;

public class EpgPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final EpgActivity activity;

    public EpgPreDrawListener(final EpgActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // Removing a listener from an observer that is no longer alive throws, hence the check.
        if (activity.timesHeader.getViewTreeObserver().isAlive()) {
            activity.timesHeader.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        activity.setupGuide(
                activity.timesHeader.getWidth() - activity.headerCurrentDate.getWidth() + activity.headerSpacing,
                activity.headerCurrentDate.getWidth() + activity.headerSpacing);
        // Returning false cancels this drawing pass.
        return false;
    }
}
