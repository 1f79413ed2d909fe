package com.veldavex.mkctv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.core.data.io.loading.request.EpgConfig;

import com.veldavex.mkctv.MainApplication;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;
import com.veldavex.mkctv.model.services.MainService;

import java.util.Map;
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

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
    final MockWebServer server = new MockWebServer();
    final Map<String, MockResponse> pages = new ConcurrentHashMap<>();
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse page = pages.get(request.getPath());
                return page != null ? page : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        pages.put("/list.m3u", new MockResponse().setBody("#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",One\n" + server.url("/one.ts") + "\n"
                + "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Two\n" + server.url("/two.ts") + "\n"
                + "#EXTINF:-1 tvg-id=\"three\" group-title=\"Sport\",Three\n" + server.url("/three.ts") + "\n"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppDatabase.getInstance(app).close();
        AppDatabase.instance = null;
    }

    /** Runs the main looper, and any service the app starts, until the condition holds. */
    void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && MainService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    String nextStreamRequest() throws Exception {
        RecordedRequest request;
        while ((request = server.takeRequest(10, TimeUnit.SECONDS)) != null) {
            if (request.getPath().endsWith(".ts")) return request.getPath();
        }
        return null;
    }

    /** Opens the player as the activation screen does once activated. */
    ActivityController<PlaybackActivity> openPlayer() {
        EpgConfig config = new EpgConfig();
        config.playlistUrls = new String[] {server.url("/list.m3u").toString()};
        MainApplication.config = config;
        Intent intent = new Intent(app, PlaybackActivity.class).putExtra("response", config);
        return Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
    }

    @Test
    public void thePlayerLoadsThePlaylistAndPlaysTheFirstChannel() throws Exception {
        PlaybackActivity player = openPlayer().get();
        until(() -> player.playerFragment.channel != null);
        assertEquals("One", player.playerFragment.channel.displayName);
        assertEquals("/one.ts", nextStreamRequest());
    }
}
