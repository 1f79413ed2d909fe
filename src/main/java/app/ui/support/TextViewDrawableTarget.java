/*
 * Glide target that puts a loaded image into one compound drawable slot of a TextView, where
 * position 0 is left, 1 right, 2 top and 3 bottom. Every load event ends in setDrawable. When a
 * transition animates, it goes through this adapter, reading the old drawable from
 * getCurrentDrawable.
 */
package app.ui.support;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

public class TextViewDrawableTarget<Z extends Drawable> extends ViewTarget<TextView, Z> implements GlideAnimation.ViewAdapter {
    public int position = 1;

    public TextViewDrawableTarget(TextView view, int position) {
        super(view);
        this.position = position;
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> transition) {
        // With no transition, or when it declines to animate, the drawable is set directly.
        if (transition == null || !transition.animate(resource, this)) {
            setDrawable(resource);
        }
    }

    /**
     * Maps position to an array index: 1 to 2, 2 to 1, 3 to 3, and anything else to the left slot
     * 0.
     */
    @Override
    public Drawable getCurrentDrawable() {
        // Compound drawables come as left, top, right, bottom.
        return view.getCompoundDrawables()[position == 1 ? 2 : position == 2 ? 1 : position == 3 ? 3 : 0];
    }

    @Override
    public void onLoadFailed(Exception exception, Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // A null placeholder empties the slot.
        setDrawable(placeholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        setDrawable(placeholder);
    }

    @Override
    public final void setDrawable(Drawable drawable) {
        // A null drawable, or one with no intrinsic size (-1), keeps its own bounds; any other
        // drawable gets bounds from its intrinsic size.
        if (drawable == null || drawable.getIntrinsicHeight() == -1) {
            // Each call sets the other three slots to null, and a position outside 0 to 3 changes
            // nothing.
            switch (position) {
                case 0:
                    view.setCompoundDrawables(drawable, null, null, null);
                    break;
                case 1:
                    view.setCompoundDrawables(null, null, drawable, null);
                    break;
                case 2:
                    view.setCompoundDrawables(null, drawable, null, null);
                    break;
                case 3:
                    view.setCompoundDrawables(null, null, null, drawable);
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    break;
                case 1:
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    break;
                case 2:
                    view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    break;
                case 3:
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                    break;
            }
        }
    }
}
