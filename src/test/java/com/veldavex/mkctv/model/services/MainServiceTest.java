/*
 * Runs MainService against the inherited mock web server and checks its results in the broadcasts
 * and the database. load starts the service the same way the app does, and pumps the main looper
 * until the last expected broadcast arrives. The tests cover importing two playlists with user
 * agents, guide shifts and favourites, reporting errors, and skipping an unchanged playlist.
 */
package com.veldavex.mkctv.model.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.paging.LimitOffsetDataSource;

import app.core.data.io.loading.request.EpgConfig;
import app.program.entity.Channel;
import app.program.entity.Program;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.activity.PlayerTestBase;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainServiceTest extends PlayerTestBase {
    static final long HOUR = 3600_000L;
    /**
     * Every list and guide broadcast, in the order received; load clears it before each run.
     */
    final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // Listens for both the playlist broadcast and the guide broadcast.
        IntentFilter filter = new IntentFilter("com.model.services.MainService.LoadList");
        filter.addAction("com.model.services.MainService.LoadGuide");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    void serve(String path, String body) {
        // Each later request for the path is answered with this body.
        pages.put(path, new MockResponse().setBody(body));
    }

    EpgConfig config(boolean guide, String... paths) {
        EpgConfig config = new EpgConfig();
        config.playlistUrls = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            // Relative paths are resolved on the mock server; full URLs such as a closed localhost
            // port are used as given.
            config.playlistUrls[i] = paths[i].startsWith("http") ? paths[i] : server.url(paths[i]).toString();
        }
        // Two agents for up to two playlists; the test expects the second playlist to be fetched
        // with the second agent.
        config.userAgents = new String[] {"AgentA", "AgentB"};
        config.epgEnabled = guide;
        return config;
    }

    /** Starts the service as the app does and waits for its last broadcast. */
    Intent load(EpgConfig config) throws Exception {
        broadcasts.clear();
        MainService.launch(app, config);
        Intent started;
        // Skips other started services until the MainService intent. With no such intent,
        // getNextStartedService returns null and this throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MainService.class.getName()));
        Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        String last = config.isEpgEnabled() ? "com.model.services.MainService.LoadGuide" : "com.model.services.MainService.LoadList";
        // Polls up to 1000 × 10 ms, about 10 s. Once the last expected action has arrived, it
        // returns the first broadcast of this load, which the tests read as the playlist result.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent b : broadcasts) if (b.getAction().equals(last)) return broadcasts.get(0);
            Thread.sleep(10);
        }
        throw new AssertionError("no broadcast " + last);
    }

    /**
     * A new single-thread executor per call; the caller blocks until the work finishes.
     */
    static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    List<Channel> channels() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        // Only the first 50 channels are read, enough for these tests.
        return off(() -> ((LimitOffsetDataSource<Channel>) db.getChannelDaoImpl().getAllChannels().create()).loadRange(0, 50));
    }

    Channel named(String name) throws Exception {
        // null when no stored channel has that exact name.
        for (Channel c : channels()) if (c.displayName.equals(name)) return c;
        return null;
    }

    @Test
    public void loadsPlaylistsKeepsFavouritesAndStoresTheShiftedGuide() throws Exception {
        serve("/a.m3u", "#EXTM3U\n#EXTINF:-1 tvg-id=\"News.uk\" tvg-logo=\"http://l/n.png\" group-title=\"News\",News One\nhttp://s/news\n"
                + "#EXTINF:-1 group-title=\"Sport\",Sport One\nhttp://s/sport\n");
        serve("/b.m3u", "#EXTM3U\n#EXTINF:-1 tvg-id=\"film\" tvg-shift=\"2\",Film\nhttp://s/film\n");
        // The current time rounded down to a whole hour, so both programmes cover the next hour.
        long start = (System.currentTimeMillis() / HOUR) * HOUR;
        // The guide uses "news.UK" while the playlist says "News.uk"; they only match because ids
        // are stored lower-cased, as checked below.
        serve("/guide.xml", "<?xml version=\"1.0\"?><tv>"
                + programme("news.UK", start, start + HOUR, "Headlines")
                + programme("film", start, start + HOUR, "Matinee") + "</tv>");
        // 660 is 60 minutes past the 600 centre of the time-shift setting, a shift of +60 minutes.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("epg_urls", server.url("/guide.xml").toString())
                .putInt(app.getString(R.string.pref_epgTimeShift), 660).commit();

        Intent list = load(config(true, "/a.m3u", "/b.m3u"));
        assertTrue(list.getBooleanExtra("success", false));
        // 2 entries from a.m3u plus 1 from b.m3u give 3 parsed, from 2 completed playlists.
        assertEquals(3, list.getIntExtra("parsed", 0));
        assertEquals(2, list.getIntExtra("completed", 0));
        assertEquals("AgentB", findRequest("/b.m3u").getHeader("User-Agent"));

        Channel film = named("Film");
        // Film comes from the second playlist, index 1.
        assertEquals(1, film.playlistId);
        assertEquals("news.uk", named("News One").tvgId);
        // Film has no group-title, so its group is the empty string.
        assertEquals("", named("Film").group);

        AppDatabase db = AppDatabase.getInstance(app);
        // +60 minutes from the setting, +2 hours more from the channel's tvg-shift.
        Program news = off(() -> db.getProgramDao().findEntry("news.uk", start + HOUR + 30 * 60_000));
        assertEquals("Headlines", news.title);
        assertEquals(start + HOUR, news.start);
        // Film adds its own tvg-shift of 2 h, so Matinee starts at start+3h; 1 ms later is inside
        // it.
        Program matinee = off(() -> db.getProgramDao().findEntry("film", start + 3 * HOUR + 1));
        assertEquals("Matinee", matinee.title);

        Channel sport = named("Sport One");
        sport.favorite = true;
        off(() -> db.getChannelDao().updateChannels(sport));
        serve("/a.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"Sport\",Sport One\nhttp://s/sport\n"
                + "#EXTINF:-1 group-title=\"Kids\",Kids\nhttp://s/kids\n");
        // The guide is off now, so load waits for the list broadcast only.
        list = load(config(false, "/a.m3u", "/b.m3u"));
        // a.m3u now has Sport One and Kids, plus Film from b.m3u, giving 3. News One disappears,
        // and Sport One stays a favourite because its uri did not change.
        assertEquals(3, list.getIntExtra("parsed", 0));
        assertTrue(named("Sport One").favorite);
        assertFalse(named("Kids").favorite);
        assertNull(named("News One"));
    }

    static String programme(String channel, long start, long stop, String title) {
        // XMLTV-style time stamps with a numeric zone offset, e.g. 20250101120000 +0000.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        return "<programme channel=\"" + channel + "\" start=\"" + f.format(start) + "\" stop=\"" + f.format(stop)
                + "\"><title>" + title + "</title><desc>d</desc><category>c1</category></programme>";
    }

    RecordedRequest findRequest(String path) throws Exception {
        RecordedRequest r;
        // Waits up to 1 s for each recorded request; requests for other paths are taken and
        // discarded.
        while ((r = server.takeRequest(1, java.util.concurrent.TimeUnit.SECONDS)) != null) {
            if (r.getPath().equals(path)) return r;
        }
        throw new AssertionError("no request for " + path);
    }

    @Test
    public void reportsTheErrorsOfALoad() throws Exception {
        Intent list = load(config(false, "/missing.m3u"));
        assertFalse(list.getBooleanExtra("success", true));
        // The mock server answers 404 for a path with no registered page.
        assertEquals("could not load playlist - HTTP 404", list.getStringExtra("error_message"));

        // Port 1 on localhost refuses the connection, which is reported as an IO error, not an
        // HTTP status.
        list = load(config(false, "http://localhost:1/closed.m3u"));
        assertFalse(list.getBooleanExtra("success", true));
        assertEquals("could not load playlist - IO error", list.getStringExtra("error_message"));

        serve("/empty.m3u", "#EXTM3U\n");
        // A playlist with only its header still counts as a success, but with 0 entries and an
        // error message.
        list = load(config(false, "/empty.m3u"));
        assertTrue(list.getBooleanExtra("success", false));
        assertEquals(0, list.getIntExtra("parsed", -1));
        assertNotNull(list.getStringExtra("error_message"));
    }

    @Test
    public void anUnchangedPlaylistIsNotImportedAgain() throws Exception {
        // A second load of identical content must leave the database alone; the rename made in
        // between shows whether a re-import happened.
        serve("/a.m3u", "#EXTM3U\n#EXTINF:-1,One\nhttp://s/1\n#EXTINF:-1,Two\nhttp://s/2\n");
        load(config(false, "/a.m3u"));
        Channel one = named("One");
        one.displayName = "Renamed";
        off(() -> AppDatabase.getInstance(app).getChannelDao().updateChannels(one));

        Intent list = load(config(false, "/a.m3u"));
        assertTrue(list.getBooleanExtra("success", false));
        assertNotNull(named("Renamed"));
        // The rename survived, so the unchanged playlist was not imported again.
        assertNull(named("One"));
    }
}
