/*
 * Runs the activation screen: a local HTML page in a WebView is driven by evaluating window.app
 * JavaScript functions, while ActivationPresenter reports progress through the MainView callbacks.
 * When a config result arrives, the activity either opens PlaybackActivity at once or restarts
 * MainService and waits for its LoadList local broadcast. loadListReceiver only listens between
 * onResume and onPause. Every dialog shown through showAlert is kept in dialogs so onPause can
 * dismiss it. On KitKat and older WebViews, touches are replayed and focus forced by hand.
 */
package com.veldavex.mkctv.presentation.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.veldavex.mkctv.MainApplication;
import com.veldavex.mkctv.R;
import com.veldavex.mkctv.model.services.MainService;
import com.veldavex.mkctv.ui.InitializerWebView;
import com.google.android.exoplayer2.util.Util;

import app.network.cache.ScreenResizeHelper;
import app.network.cache.ViewUtils;
import app.update.download.ApkUpdater;
import app.ui.contract.MainView;
import app.ui.presenter.ActivationPresenter;
import app.ui.listener.StartupWebViewClient;
import app.util2.Placeholder;

import app.core.data.io.loading.request.EpgConfig;
import app.tv.core.bridge.TvInterface;
import app.tv.core.bridge.TvWebViewClient;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Objects;

/**
 * Implements MainView for the presenter's callbacks and TvInterface.Listener; the TvInterface
 * bridge added in onCreate is built with this activity as both of its arguments.
 */
public class StartupActivity extends AppCompatActivity implements MainView, TvInterface.Listener {

    // On old WebViews, give the touched view focus so it receives input
    public static boolean handleTouch(View view, MotionEvent motionEvent) {
        // On newer SDKs nothing is done, and false is returned on every path so the WebView still
        // handles the touch itself.
        if (Util.SDK_INT > Build.VERSION_CODES.KITKAT) return false;
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                // Only DOWN and UP request focus; moves and other actions fall through untouched.
                if (!view.hasFocus()) view.requestFocus();
        }
        return false;
    }

    public InitializerWebView mWebView;

    public View splash;

    public RelativeLayout errorMessageRelativeLayout;

    public Button retryButton;

    public TextView errorMessageTextView;

    public ScreenResizeHelper resizeHelper;
    /**
     * Collects each non-null alert returned by showAlert so that onPause can dismiss whatever is
     * still open.
     */
    public HashSet<Dialog> dialogs = new HashSet<>();
    public ActivationPresenter activationPresenter;
    /**
     * Last config passed to showResult; openPlayback reads it to fill the onboarding extras on a
     * first run.
     */
    public EpgConfig response = null;

    public BroadcastReceiver loadListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Objects.equals(intent.getAction(), "com.model.services.MainService.LoadList")) return;
            // Missing extras default to false and 0, so a broadcast without them counts as a
            // failure and shows the error panel instead.
            if (intent.getBooleanExtra("success", false) && intent.getIntExtra("parsed", 0) > 0) {
                if (activationPresenter != null) {
                    activationPresenter.clearLoadLock(StartupActivity.this);
                }
                // Example: failed 2 and completed 10 make the toast report 8 of 10; with failed 0
                // no toast is shown.
                final int failed = intent.getIntExtra("failed", 0);
                final int completed = intent.getIntExtra("completed", 0);
                if (failed != 0) {
                    Toast.makeText(StartupActivity.this, String.format(getString(R.string.partial_playlist_error), completed - failed, completed), Toast.LENGTH_LONG).show();
                }
                // Passes null, so PlaybackActivity gets no "response" extra on this path.
                openPlayback(null);
            } else {
                String errorMessage = intent.getStringExtra("error_message");
                showMessage(errorMessage != null ? errorMessage : "An error occurred");
            }
        }
    };

    public int backPressCount = 0;

    @Override
    public void showNoInternet() {
        // The Wi-Fi settings screen is started with request code 0, and onActivityResult rechecks
        // the connection on return; if no settings activity exists, a toast is shown and the
        // activity finishes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
        builder.setCancelable(true);
        builder.setTitle("No Network Connection");
        builder.setMessage("We were unable to detect a network connection for this device, if you wish to setup " +
                "a WIFI connection please click 'Go to WIFI settings'; otherwise click 'Cancel' and then setup the network connection manually.");
        builder.setPositiveButton("Go to WIFI settings", (dlg, w) -> {
            try {
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(i, 0);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(this, "Fix your internet connection and try again", Toast.LENGTH_LONG).show();
                finish();
            }
        });
        builder.setNegativeButton("Cancel", (dlg, w) -> activationPresenter.close());
        AlertDialog alert = showAlert(builder);
        if (alert != null) dialogs.add(alert);
    }

    @Override
    public void showTitle(String title) {
        // JSONObject.quote wraps the title in quotes and escapes it, so quotes or backslashes in
        // it cannot break the script.
        mWebView.evaluateJavascript("window.app.setActivationCode(" + JSONObject.quote(title) + ")", null);
    }

    @Override
    public void showStatus(String message) {
        // Switches back from the native error panel before updating the page, since showMessage
        // hides the WebView.
        showWebView();
        mWebView.evaluateJavascript("window.app.showLoading(" + JSONObject.quote(message) + ")", null);
    }

    @Override
    public void retry() {
        activationPresenter.retryActivation("");
    }

    @Override
    public void hideProgress() {
        showWebView();
        mWebView.evaluateJavascript("window.app.showActivateForm();", null);
    }

    @Override
    public void showResult(EpgConfig result, boolean changed) {
        this.response = result;
        MainApplication.config = result;
        // A repeat run with an unchanged config goes straight to playback with the result; a first
        // run or a changed config restarts MainService under a load lock, and loadListReceiver
        // later clears the lock and opens playback.
        if (!activationPresenter.firstRun && !changed) {
            hideLoading();
            openPlayback(result);
        } else {
            stopService(new Intent(this, MainService.class));
            activationPresenter.setLoadLock(this);
            MainService.launch(this, result);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
        // A null message falls back to the generic new-update title and text; otherwise the
        // message is rendered as HTML.
        if (message != null) builder.setMessage(Html.fromHtml(message));
        else {
            builder.setTitle(getString(R.string.new_update));
            builder.setMessage(getString(R.string.new_update_message));
        }
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.update), (dialogInterface, i) -> {
            ActivationPresenter presenter = activationPresenter;
            // The updater is stored on the presenter so onRequestPermissionsResult can start the
            // same download once storage access is granted.
            presenter.apkUpdater = new ApkUpdater(presenter.activity, presenter.new UpdateListener(null));
            ApkUpdater updater = presenter.apkUpdater;
            String updateUrl = presenter.settings.getUpdateUrl();
            // Storage permission is needed before the update can be downloaded
            if (ContextCompat.checkSelfPermission(updater.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is the value onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(updater.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                updater.download(updateUrl);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialogInterface, i) -> activationPresenter.close());

        AlertDialog alert = showAlert(builder);
        if (alert != null) dialogs.add(alert);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant starts the download with the stored updater; a denial or an empty result array
        // closes the activity.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApkUpdater updater = activationPresenter.apkUpdater;
                if (updater != null) updater.download(activationPresenter.settings.getUpdateUrl());
            } else {
                if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition();
                else finish();
            }
        }
    }

    public void onRetry() {
        activationPresenter.retryActivation("");
    }

    public void hideLoading() {
        showWebView();
        // If the page has no element with data-tv-loading-spinner, the script fails inside the
        // page and the spinner is left as it was.
        mWebView.evaluateJavascript("document.querySelector('[data-tv-loading-spinner]').style.display = 'none'", null);
    }

    public final void showWebView() {
        errorMessageRelativeLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String message) {
        // Swaps to the native error panel and focuses the retry button so a remote's D-pad lands
        // on it; the button calls onRetry.
        mWebView.setVisibility(View.GONE);
        errorMessageRelativeLayout.setVisibility(View.VISIBLE);
        errorMessageTextView.setText(message);
        retryButton.requestFocus();
    }

    @Override
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
        builder.setTitle(title);
        // When message is null the title set above is replaced by the new-update title.
        if (message != null) builder.setMessage(Html.fromHtml(message));
        else {
            builder.setTitle(getString(R.string.new_update));
            builder.setMessage(getString(R.string.new_update_message));
        }
        // Not cancelable, so only the OK button closes this dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog alert = showAlert(builder);
        if (alert != null) dialogs.add(alert);
    }

    public final AlertDialog showAlert(AlertDialog.Builder builder) {
        // Returns null while finishing so callers skip adding it to dialogs; a missing window
        // returns the alert unshown.
        if (isFinishing()) return null;
        AlertDialog alert = builder.create();
        Window window = alert.getWindow();
        if (window == null) return alert;
        // The dialog is shown unfocusable, given the activity's system UI flags to keep immersive
        // mode, and only then made focusable so its buttons can take focus.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alert.show();
        window.getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return alert;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs after any started activity returns; in this code that is only the Wi-Fi settings
        // request from showNoInternet.
        if (activationPresenter.hasNoConnection())
            activationPresenter.view.showMessage("Please check your internet connection");
        else
            activationPresenter.retryActivation("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and fullscreen flags are set before super.onCreate and setContentView,
        // because requestWindowFeature must come before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initializer);
        ButterKnife.bind(this);

        // Created after ButterKnife.bind so the presenter starts with the views already bound.
        activationPresenter = new ActivationPresenter(this, this, new Placeholder());

        if (mWebView != null) {
            mWebView.setInputActionListener(actionId -> {
                // Next, Go and Done on the keyboard click the page's activate control and consume
                // the action; other actions return false to the WebView.
                if (EditorInfo.IME_ACTION_NEXT == actionId || EditorInfo.IME_ACTION_GO == actionId || EditorInfo.IME_ACTION_DONE == actionId) {
                    try {
                        runOnUiThread(() -> {
                            // mWebView is checked again inside the runnable because it runs later
                            // on the UI thread.
                            if (mWebView == null) return;
                            try {
                                mWebView.evaluateJavascript("window.app.dataTvActivateAction.click();", null);
                            } catch (Throwable ignored) {}
                        });
                    } catch (Throwable ignored) {}
                    return true;
                }
                return false;
            });

            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            mWebView.setWebViewClient(new TvWebViewClient());
            // The page reaches this bridge under the name TvInterface, which needs the JavaScript
            // enabled just below.
            mWebView.addJavascriptInterface(new TvInterface(this, this), "TvInterface");

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);

            mWebView.loadUrl("file:///android_asset/www/index.html");
            mWebView.setBackgroundColor(getResources().getColor(R.color.background));

            // A WebView holds one client, so this replaces the TvWebViewClient set above and
            // StartupWebViewClient handles page events from here on.
            mWebView.setWebViewClient(new StartupWebViewClient(this));

            mWebView.setOnTouchListener(StartupActivity::handleTouch);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the helper's references to the content root, its params and its observer so they
        // are not held past the activity.
        if (resizeHelper != null) {
            resizeHelper.contentRoot = null;
            resizeHelper.contentParams = null;
            resizeHelper.viewTreeObserver = null;
        }
        if (activationPresenter != null) activationPresenter.clearSubscriptions();
        super.onDestroy();
    }

    @Override
    public void simulateTouch(double x, double y, int heightDpi) {
        if (Util.SDK_INT > Build.VERSION_CODES.KITKAT) return;
        try {
            // Coordinates arrive scaled to heightDpi, so they are scaled back by the ratio of
            // heightDpi to the WebView height. Example: heightDpi 540 and a WebView 1080 high give
            // 0.5, so x 100 becomes 200; heightDpi 2160 gives 2, so x 100 becomes 50.
            float pageHeight = heightDpi;
            // Dispatching and scaling are wrapped so that any failure, such as an unlaid-out view,
            // is ignored.
            float viewHeight = mWebView.getHeight();
            double percent = pageHeight / viewHeight;
            x /= percent;
            y /= percent;
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis();
            // A DOWN followed by an UP at the same point forms a tap; both events are recycled
            // after dispatch.
            MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, (int) x, (int) y, 0);
            MotionEvent motionEvent2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (int) x, (int) y, 0);
            mWebView.dispatchTouchEvent(motionEvent);
            mWebView.dispatchTouchEvent(motionEvent2);
            motionEvent2.recycle();
            motionEvent.recycle();
        } catch (Throwable ignored) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only shows a toast and the second closes through the presenter; the
        // count is not reset here, so later presses show the toast again.
        if (ViewUtils.isBackKey(keyCode)) {
            backPressCount++;
            if (backPressCount == 2) {
                activationPresenter.close();
                return true;
            }
            Toast.makeText(this, "One more click to exit the app", Toast.LENGTH_SHORT).show();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (dialogs != null) {
            // Failures from dismissing dialogs that are already gone are ignored so the rest of
            // onPause still runs.
            for (Dialog dialog : dialogs) {
                try {
                    dialog.dismiss();
                } catch (Throwable ignored) {}
            }
        }
        // Broadcasts sent while paused are not received, since the receiver is only registered in
        // onResume.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(loadListReceiver);
        if (resizeHelper != null) {
            ViewTreeObserver observer = resizeHelper.viewTreeObserver;
            // The layout listener is removed only from a live observer, the same one onResume
            // added it to.
            if (observer != null && observer.isAlive()) {
                resizeHelper.viewTreeObserver.removeOnGlobalLayoutListener(resizeHelper.layoutListener);
            }
        }
        if (activationPresenter != null) activationPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        // Must match the action string loadListReceiver checks, or every broadcast is ignored.
        filter.addAction("com.model.services.MainService.LoadList");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(loadListReceiver, filter);
        // A new helper is built on each resume, and onPause detaches its listener again.
        resizeHelper = new ScreenResizeHelper(this);
        // Take a fresh observer when the previous one is gone or no longer alive
        ViewTreeObserver observer = resizeHelper.viewTreeObserver;
        if (observer == null || !observer.isAlive()) {
            resizeHelper.viewTreeObserver = resizeHelper.contentRoot.getViewTreeObserver();
        }
        resizeHelper.viewTreeObserver.addOnGlobalLayoutListener(resizeHelper.layoutListener);
        if (activationPresenter != null) activationPresenter.onResume();
        super.onResume();
    }

    @Override
    public void activate(String activationCode) {
        // Starts activation with the given code and an empty second argument.
        StartupActivity.this.activationPresenter.startActivation(activationCode, "");
    }

    public final void openPlayback(EpgConfig result) {
        // Without a presenter nothing happens, so the activity stays open.
        if (activationPresenter == null) return;
        Intent intent = new Intent(StartupActivity.this, PlaybackActivity.class);
        intent.putExtra("needs_on_boarding", activationPresenter.firstRun);

        // Onboarding extras are only added on a first run with a stored response; a null message
        // or code is sent as an empty string.
        if (activationPresenter.firstRun && response != null) {
            intent.putExtra("boarding_message", (response.message != null ? response.message : ""));
            intent.putExtra("boarding_code", (activationPresenter.activationCode != null ? activationPresenter.activationCode : ""));
            intent.putExtra("boarding_expire_date", response.expireDate);
        }

        // Clearing the task keeps this activity off the back stack behind playback.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (result != null) {
            intent.putExtra("response", result);
        }
        startActivity(intent);
        if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition();
        else finish();
    }

}
