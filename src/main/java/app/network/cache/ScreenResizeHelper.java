/*
 * Keeps the activity's first content view sized to the window's visible display frame. The
 * constructor captures the content root, its first child and that child's layout parameters, and
 * layoutListener calls resizeToVisibleFrame on each global layout pass.
 */
package app.network.cache;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class ScreenResizeHelper {
	
	public ViewTreeObserver viewTreeObserver;
	public ViewGroup contentRoot;
	public View contentChild;
	public FrameLayout.LayoutParams contentParams;
	public final Rect visibleFrame = new Rect();
	public int lastVisibleHeight = 0;
	
	public ScreenResizeHelper(Activity activity) {
		
		contentRoot = activity.findViewById(android.R.id.content);
		contentChild = contentRoot.getChildAt(0);
		contentParams = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
	}

	public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::resizeToVisibleFrame;

	public final void resizeToVisibleFrame() {
		if (contentRoot == null) {
			return;
		}
	    contentRoot.getWindowVisibleDisplayFrame(visibleFrame);

	    //check if visible frame height has changed
	    int height = visibleFrame.height();
	    // Only acts when the visible height has changed, so repeated layout passes with the same
	    // frame do no work; the first pass always acts because lastVisibleHeight starts at 0.
	    if (height != lastVisibleHeight) {
	        contentParams.height = height;
	        contentChild.layout(visibleFrame.left, visibleFrame.top, visibleFrame.right, visibleFrame.bottom);
		      contentChild.requestLayout();
	        lastVisibleHeight = height;
	    }
	}
}
