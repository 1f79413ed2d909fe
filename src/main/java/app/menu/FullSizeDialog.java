/*
 * A dialog whose onCreate resizes its window to wrap its content horizontally and to take the
 * physical display height divided by 1.2.
 */
package app.menu;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog that wraps its content's width and sets its height to the screen's
 * real height divided by 1.2.
 */
public class FullSizeDialog extends AppCompatDialog {

    public FullSizeDialog(final Context context, final int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a window there is nothing to size.
        if (getWindow() == null) return;

        // Any failure while reading the display leaves the window at the theme's default size.
        try {
            Point point = new Point();
            final WindowManager windowManager = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(point);
            // getRealSize includes system decoration areas. For example, a real height of 1080
            // gives 1080 / 1.2 = 900 pixels, truncated by the int cast.
            final int dialogHeight = (int) (point.y / 1.2f);
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, dialogHeight);
        } catch (Throwable e) {
        }
    }
}
