/*
 * Tests StartupActivity against a local HTTP licence server that answers every request with a 403
 * refusal; before each test the server's address is written to the activation_url preference. The
 * first test plays the web page's part by hand through Robolectric's WebView shadow: the page
 * load, the bridge's activate call and the retry. It then reads the JavaScript the activity
 * evaluated. The second test sends the playlist-loaded broadcast to reach the player with its
 * onboarding notice. It then checks that a later showResult call opens the player without that
 * notice. After each test the server stops and the database singleton is closed and cleared.
 */
package com.veldavex.mkctv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.data.io.loading.request.EpgConfig;

import app.tv.core.bridge.TvInterface;
import app.ui.listener.StartupWebViewClient;

import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import com.sun.net.httpserver.HttpServer;

import licence.LicenceServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    HttpServer licenceServer;

    @Before
    public void startLicenceServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        licenceServer = LicenceServerStandIn.start(0);
        // commit writes synchronously, so the activity already sees the URL when it is set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("activation_url", "http://localhost:" + licenceServer.getAddress().getPort() + "/activate").commit();
    }

    @After
    public void stop() {
        licenceServer.stop(0);
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        // The static instance is cleared as well as closed, so the next test does not get the
        // closed database.
        AppDatabase.instance = null;
    }

    @Test
    public void theLauncherShowsTheActivationPageAndTheRefusal() throws Exception {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The shadow records loaded URLs, evaluated JavaScript, the WebViewClient and the bridge
        // objects. No page script runs here, so the test makes the page's calls itself.
        ShadowWebView webView = shadowOf(activity.mWebView);
        assertEquals("file:///android_asset/www/index.html", webView.getLastLoadedUrl());

        // The page has loaded: with no stored code the activation form is shown.
        ((StartupWebViewClient) webView.getWebViewClient()).onPageFinished(activity.mWebView, webView.getLastLoadedUrl());
        assertEquals("window.app.showActivateForm();", webView.getLastEvaluatedJavascript());

        // The page submits a code through its bridge; the licence server refuses it.
        ((TvInterface) webView.getJavascriptInterface("TvInterface")).activate("123456");
        // The refusal comes back from another thread. The loop idles the main looper and sleeps 10
        // ms, up to 300 times (about three seconds), until the error layout shows; the assert
        // below reports a timeout.
        for (int i = 0; i < 300 && activity.errorMessageRelativeLayout.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, activity.errorMessageRelativeLayout.getVisibility());
        // The text is the message field of the server's JSON reply.
        assertEquals("Activation refused: this code is not valid", activity.errorMessageTextView.getText().toString());
        assertTrue(activity.retryButton.isShown());

        // Retry after a refusal shows the form again, for another code.
        activity.retryButton.performClick();
        // Retry evaluates the same form-showing call as the first page load.
        assertEquals("window.app.showActivateForm();", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void theActivationNoticeShowsOnceThenAnUnchangedAnswerOpensThePlayerDirectly() {
        // A first run: the playlists have loaded, and the player opens with the notice.
        StartupActivity first = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Imitates the LoadList result broadcast: success with 3 parsed entries.
        LocalBroadcastManager.getInstance(first).sendBroadcast(new Intent("com.model.services.MainService.LoadList")
                .putExtra("success", true).putExtra("parsed", 3));
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must be
        // idled before the receiver runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(first).getNextStartedActivity();
        assertTrue(play.getBooleanExtra("needs_on_boarding", false));
        // Building the player from that intent must show the notice as a dialog.
        Robolectric.buildActivity(PlaybackActivity.class, play).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        StartupActivity next = Robolectric.buildActivity(StartupActivity.class).setup().get();
        next.showResult(new EpgConfig(), false);
        Intent direct = shadowOf(next).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), direct.getComponent().getClassName());
        // The default here is true, so a missing extra also fails the check.
        assertFalse(direct.getBooleanExtra("needs_on_boarding", true));
    }
}
