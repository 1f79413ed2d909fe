/*
 * Plays Two, sends the player to the background so it stores its playback state in the default
 * settings, and closes it. A new player is then opened and expected to start on Two rather than on
 * the first channel.
 */
package com.veldavex.mkctv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import app.core.data.io.loading.request.EpgConfig;

import com.veldavex.mkctv.MainApplication;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;
import com.veldavex.mkctv.model.services.MainService;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Each player test runs in a JVM of its own (see the pom): the app keeps state in statics. */
public class PlayerRestoreTest extends PlayerTestBase {
    @Test
    public void theLastChannelIsPlayedAgainOnTheNextStart() throws Exception {
        ActivityController<PlaybackActivity> first = openPlayer();
        PlaybackActivity player = first.get();
        until(() -> player.playerFragment.channel != null);
        player.playerFragment.screenLayout.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_RIGHT));
        // The service must be done too, so nothing from the first load runs into the second
        // player.
        until(() -> "Two".equals(player.playerFragment.channel.displayName) && !MainService.isRunning());
        first.pause().stop();
        // The state is awaited after pause and stop and before destroy, so the save is shown to
        // happen by the stop.
        until(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("playback_state", null) != null);
        first.destroy();

        PlaybackActivity again = openPlayer().get();
        until(() -> again.playerFragment.channel != null);
        assertEquals("Two", again.playerFragment.channel.displayName);
        // The restored state names the same stream address as the channel now playing.
        assertEquals(again.playerFragment.channel.uri, again.playerFragment.playbackState.channelUri);
    }
}
