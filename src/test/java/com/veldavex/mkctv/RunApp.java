/*
 * Drives the real activities under Robolectric and prints what they show instead of asserting. Its
 * runFor loop stands in for the platform: it starts the requested service and pumps the main
 * looper while background work runs. launcher goes through activation by calling the page's bridge
 * directly; player opens playback with a config built from system properties and reports the
 * channel list and the playing channel.
 */
package com.veldavex.mkctv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.core.data.io.loading.request.EpgConfig;
import app.program.entity.Channel;
import app.tv.core.bridge.TvInterface;
import app.ui.listener.StartupWebViewClient;

import com.veldavex.mkctv.model.services.MainService;
import com.veldavex.mkctv.presentation.view.activity.PlaybackActivity;
import com.veldavex.mkctv.presentation.view.activity.StartupActivity;

import java.net.URI;

import licence.LicenceServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app under Robolectric, its host here (see the README); not part of the test run.
 * launcher: the activation screen with the licence server stand-in; -Dcode=... enters a code.
 * player: the player as it opens after activation, with -Dplaylist=URL (and -Dguide=URL).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses wall time because background threads need real time to finish. Each pass starts at most
     * one pending MainService request, then runs queued main-thread work, then sleeps 10 ms.
     */
    void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && MainService.class.getName().equals(started.getComponent().getClassName())) {
                // Robolectric only records startService calls, so the service is built and its
                // onStartCommand is run by hand.
                Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void launcher() throws Exception {
        int port = URI.create(app.getString(R.string.activation_url)).getPort();
        LicenceServerStandIn.start(port);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowWebView page = shadowOf(activity.mWebView);
        System.out.println("Launcher loaded " + page.getLastLoadedUrl());
        ((StartupWebViewClient) page.getWebViewClient()).onPageFinished(activity.mWebView, page.getLastLoadedUrl());
        System.out.println("Page shows: " + page.getLastEvaluatedJavascript());
        String code = System.getProperty("code", "000000");
        ((TvInterface) page.getJavascriptInterface("TvInterface")).activate(code);
        runFor(3000);
        // After 3 s of pumping, the error panel being visible means activation failed, and its
        // message is printed.
        if (activity.errorMessageRelativeLayout.getVisibility() == View.VISIBLE) {
            System.out.println("Code " + code + ": " + activity.errorMessageTextView.getText() + " [Retry]");
        }
    }

    @Test
    public void player() throws Exception {
        EpgConfig config = new EpgConfig();
        // Without a playlist property, a playlist on localhost port 8080 is used.
        config.playlistUrls = new String[] {System.getProperty("playlist", "http://localhost:8080/playlist.m3u")};
        if (System.getProperty("guide") != null) {
            config.epgEnabled = true;
            // The guide URL is stored under the epg_urls key; commit writes it synchronously,
            // before the activity starts.
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("epg_urls", System.getProperty("guide")).commit();
        }
        // The same config is set on the application and passed as the "response" extra.
        MainApplication.config = config;
        PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent(app, PlaybackActivity.class).putExtra("response", config)).setup().get();
        // Runs for the seconds property, 10 by default.
        runFor(Long.getLong("seconds", 10) * 1000);
        Channel playing = player.playerFragment.channel;
        // playing is null until the player fragment has picked a channel.
        System.out.println(player.playlistFragment.channelAdapter.getItemCount() + " channels; playing "
                + (playing == null ? "nothing" : playing.number + " " + playing.displayName + " " + playing.uri));
    }
}
