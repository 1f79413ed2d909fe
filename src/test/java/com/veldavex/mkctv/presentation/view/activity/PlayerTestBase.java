/*
 * Shared setup for the player tests: each starts from cleared settings and database, reset service
 * statics and a local MockWebServer answering from the pages map. until is how time passes: it
 * idles the main looper and starts, runs and destroys MainService by hand whenever the app asks
 * for it. openPlayer builds players and records them so tearDown can close them once any service
 * has ended.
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

/** Opens the player as the app does, with a playlist served on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    /**
     * A new server per test instance, started in setUp and shut down in tearDown.
     */
    protected final MockWebServer server = new MockWebServer();
    /**
     * Maps a request path to its response; tests add or remove entries at any time while the
     * dispatcher reads them on the server's own threads, hence the concurrent map.
     */
    protected final Map<String, MockResponse> pages = new ConcurrentHashMap<>();
    protected Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh install: no settings, no database, no service run yet.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.deleteDatabase("tv_database");
        // MainService keeps its running flag and state in statics, which outlive a test within one
        // JVM, so both are reset.
        MainService.running.set(false);
        MainService.state.set(MainService.ServiceState.NONE);
        // A path without an entry in pages gets a 404, which is how a test makes a load fail.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse page = pages.get(request.getPath());
                return page != null ? page : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Built after start so the stream addresses carry the server's port; One and Two are in
        // News and Three in Sport, with tvg-ids one, two and three matching the guide's channel
        // attributes.
        pages.put("/list.m3u", new MockResponse().setBody("#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",One\n" + server.url("/one.ts") + "\n"
                + "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Two\n" + server.url("/two.ts") + "\n"
                + "#EXTINF:-1 tvg-id=\"three\" group-title=\"Sport\",Three\n" + server.url("/three.ts") + "\n"));
    }

    /**
     * Every player opened through openPlayer, so tearDown can take down those a test left open.
     */
    final java.util.List<ActivityController<PlaybackActivity>> players = new java.util.ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Lets a load still running end before the next test.
        until(() -> service == null && shadowOf(app).peekNextStartedService() == null);
        // Closes the players, so that none plays on into the next test.
        for (ActivityController<PlaybackActivity> player : players) {
            // A test may destroy a player itself, as PlayerRestoreTest does, so only live ones are
            // taken down.
            if (!player.get().isDestroyed()) player.pause().stop().destroy();
        }
        server.shutdown();
        // Closing and clearing the static instance makes the next getInstance open a fresh
        // database after setUp deletes the file.
        AppDatabase.getInstance(app).close();
        AppDatabase.instance = null;
    }

    ServiceController<MainService> service;

    /** Runs the main looper, and any service the app starts, until the condition holds. */
    void until(BooleanSupplier condition) throws Exception {
        // At most 1500 rounds with a 10 ms sleep each, so a condition gets at least about 15
        // seconds before the final assertion fails.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            // Robolectric records started services without running them, so each start request is
            // taken here and the service is built and sent a start command by hand.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && MainService.class.getName().equals(started.getComponent().getClassName())) {
                // The state is reset before each run, so the DONE check below sees this run's end
                // and not an earlier one.
                MainService.state.set(MainService.ServiceState.NONE);
                service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
            }
            // Clearing service here is what lets tearDown's wait for a null service end.
            if (service != null && MainService.state.get() == MainService.ServiceState.DONE) {
                // The system destroys a stopped service.
                service.destroy();
                service = null;
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the app's background threads and the server time to progress between
            // idles.
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Waits for the player to ask the server for a stream. */
    void assertStreamRequested(String path) throws Exception {
        RecordedRequest request;
        // takeRequest returns null after ten seconds with no request; requests taken that do not
        // match are dropped, so a later call sees only newer ones.
        while ((request = server.takeRequest(10, TimeUnit.SECONDS)) != null) {
            if (request.getPath().equals(path)) return;
        }
        throw new AssertionError("no request for " + path);
    }

    /** Opens the player as the activation screen does once activated. */
    ActivityController<PlaybackActivity> openPlayer() {
        EpgConfig config = new EpgConfig();
        config.playlistUrls = new String[] {server.url("/list.m3u").toString()};
        MainApplication.config = config;
        // The config goes both into the static and into the "response" extra.
        Intent intent = new Intent(app, PlaybackActivity.class).putExtra("response", config);
        // setup runs the activity through create, start and resume before it is returned.
        ActivityController<PlaybackActivity> player = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        players.add(player);
        return player;
    }

    static KeyEvent key(int code) {
        // Only a down event is made, and the tests dispatch it on its own.
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }

    int favourites(AppDatabase db) {
        try {
            // The query runs on a new single-thread executor while the test blocks on its result;
            // any failure becomes an AssertionError carrying the cause.
            return Executors.newSingleThreadExecutor().submit(() -> db.getChannelDao().getFavoriteUris().size()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

}
