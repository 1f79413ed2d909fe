package app.ui.support;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import d.d.a.t.f.c_2;
import d.d.a.t.g.j_2;

/**
 * Places a loaded drawable on one side of a TextView. position selects the side: 0 left, 1 right
 * (the default), 2 top, 3 bottom. Other values leave the view unchanged.
 */
public class TextViewDrawableTarget<Z extends Drawable> extends j_2<TextView, Z> implements c_2.a_2 {
    public int position = 1;

    public TextViewDrawableTarget(TextView view, int position) {
        super(view);
        this.position = position;
    }

    @Override
    public void a(Object resource, c_2 transition) {
        Drawable any = (Drawable) resource;

        // With no transition, or one that does not apply the drawable itself, the drawable is set
        // directly.
        if (transition == null || !transition.a(any, this)) {
            setDrawable(any);
        }
    }

    @Override
    public Drawable d() {
        // Reads the left compound drawable whatever the position, so for positions other than 0 it
        // does not return the drawable this target set.
        return b.getCompoundDrawables()[0];
    }

    @Override
    public void a(Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    @Override
    public void a(Exception exception, Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    @Override
    public void b(Drawable placeholder) {
        setDrawable(placeholder);
    }

    @Override
    public void c(Drawable placeholder) {
        setDrawable(placeholder);
    }

    public final void setDrawable(Drawable drawable) {
        // A null drawable clears the side. A drawable with no intrinsic height (-1) is set without
        // bounds, because intrinsic bounds cannot be derived for it.
        if (drawable == null || drawable.getIntrinsicHeight() == -1) {
            switch (position) {
                case 0:
                    ((TextView) b).setCompoundDrawables(drawable, null, null, null);
                    break;
                case 1:
                    ((TextView) b).setCompoundDrawables(null, null, drawable, null);
                    break;
                case 2:
                    ((TextView) b).setCompoundDrawables(null, drawable, null, null);
                    break;
                case 3:
                    ((TextView) b).setCompoundDrawables(null, null, null, drawable);
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    ((TextView) b).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    break;
                case 1:
                    ((TextView) b).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    break;
                case 2:
                    ((TextView) b).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    break;
                case 3:
                    ((TextView) b).setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                    break;
            }
        }
    }
}
