package app.tv.core.bridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the activation page's links inside the WebView.
 */
public class TvWebViewClient extends WebViewClient {
    /**
     * Returning false lets the WebView load every URL itself instead of handing it elsewhere.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
