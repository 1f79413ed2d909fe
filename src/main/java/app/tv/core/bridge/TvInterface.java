/*
 * Exposes activate and simulateTouch to a web page's script and forwards each call to the Listener
 * on the UI thread. Methods marked JavascriptInterface are called on a WebView background thread
 * rather than the main thread.
 */
package app.tv.core.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The activation page's bridge, window.TvInterface: its calls run on the UI thread.
 */
public class TvInterface {
    public interface Listener {
        void activate(String activationCode);

        void simulateTouch(double x, double y, int heightDpi);
    }

    public final Activity activity;
    public final Listener listener;

    public TvInterface(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @JavascriptInterface
    public void activate(String activationCode) {
        // Posting returns at once, so the page's call never waits for the listener or sees its
        // outcome.
        activity.runOnUiThread(() -> listener.activate(activationCode));
    }

    @JavascriptInterface
    public void simulateTouch(double x, double y, int heightDpi) {
        activity.runOnUiThread(() -> listener.simulateTouch(x, y, heightDpi));
    }
}
