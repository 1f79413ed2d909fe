/*
 * When the startup page finishes loading, swaps the splash for the WebView and restores activation
 * state from the presenter's preferences. A stored activation code leads to an activation check;
 * otherwise a random uid is generated and stored.
 */
package app.ui.listener;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldavex.mkctv.presentation.view.activity.StartupActivity;

import app.ui.presenter.ActivationPresenter;

import java.util.UUID;

public class StartupWebViewClient extends WebViewClient {
    public final StartupActivity activity;

    public StartupWebViewClient(final StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // splash acts as the guard; when it is null, the WebView's visibility and focus are left
        // as they are.
        if (activity.splash != null) {
            activity.splash.setVisibility(View.GONE);
            activity.mWebView.setVisibility(View.VISIBLE);
            activity.mWebView.requestFocus();
        }
        // Restore the stored activation state, or create a new uid when none exists
        final ActivationPresenter presenter = activity.activationPresenter;
        presenter.activationCode = presenter.preferences.getString("activation_code", null);
        presenter.firstRun = presenter.preferences.getBoolean("need_on_boarding", true);
        final String code = presenter.activationCode;
        if (code != null) {
            presenter.view.showTitle(code);
            presenter.uid = presenter.preferences.getString("uid", "");
            presenter.checkActivation(presenter.activationCode);
        } else {
            // Runs on every finished load while no code is stored, so each such load replaces the
            // stored uid.
            presenter.uid = UUID.randomUUID().toString();
            presenter.preferences.edit().putString("uid", presenter.uid).apply();
            presenter.view.hideProgress();
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {

    }
}
