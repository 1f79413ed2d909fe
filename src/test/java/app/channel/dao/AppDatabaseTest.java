/*
 * Exercises the channel and programme DAOs of the Room database under Robolectric. A single-thread
 * executor runs each piece of database work, and the test waits on it. One test covers playlist
 * import, keeping favourites, name search paging and group order; the other covers finding the
 * programme on air from the programme table.
 */
package app.channel.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.paging.LimitOffsetDataSource;


import app.program.entity.Channel;
import app.program.entity.ChannelTemp;
import app.program.entity.Program;
import app.program.entity.ProgramTemp;

import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * The database is a shared singleton, so the teardown closes it and clears the instance for
     * the next test.
     */
    private final AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        db.close();
        // Without this reset, the next test would receive the closed database from getInstance.
        AppDatabase.instance = null;
        io.shutdown();
    }

    /**
     * Blocks until the work finishes. Any exception it throws surfaces as an ExecutionException
     * from get.
     */
    private <T> T off(Callable<T> work) throws Exception {
        return io.submit(work).get();
    }

    private static ChannelTemp entry(String name, String uri, String group, int groupOrder) {
        ChannelTemp p = new ChannelTemp();
        p.displayName = name;
        p.uri = uri;
        p.group = group;
        p.groupOrder = groupOrder;
        // tvgId is the lower-cased display name, e.g. "News One" gives "news one".
        p.tvgId = name.toLowerCase();
        return p;
    }

    /**
     * Follows the import order: fill the temp table, flag temp rows whose uri is among the current
     * favourites, then replace the channel table. The favourites must be read before the replace,
     * while the old rows still exist.
     */
    private void importPlaylist(ChannelDao dao, ChannelTemp... entries) {
        dao.clearTempChannels();
        dao.insertTempChannels(Arrays.asList(entries));
        dao.markFavoritesByUri(dao.getFavoriteUris());
        dao.replaceChannelsFromTemp();
    }

    @Test
    public void playlistImportKeepsFavouritesAndListsGroupsInOrder() throws Exception {
        ChannelDao dao = db.getChannelDao();
        off(() -> {
            importPlaylist(dao, entry("News One", "http://a/1", "News", 1), entry("Sport One", "http://a/2", "Sport", 0),
                    entry("News Two", "http://a/3", "News", 1));
            return null;
        });
        assertEquals(3, (int) off(dao::getChannelCount));

        // "%" as a LIKE pattern matches every name; the first 10 rows cover all 3 channels.
        List<Channel> all = off(() -> ((LimitOffsetDataSource<Channel>) dao.searchChannelsByName("%").create()).loadRange(0, 10));
        Channel sport = null;
        for (Channel c : all) if (c.displayName.equals("Sport One")) sport = c;
        sport.favorite = true;
        sport.favOrder = 1;
        Channel fav = sport;
        // updateChannels returns the number of rows it changed, here the single favourite.
        assertEquals(1, (int) off(() -> dao.updateChannels(fav)));

        // A reload keeps the favourite found by its uri; another is restored by its name.
        off(() -> {
            // News One now has a new uri, so markFavoritesByUri cannot carry over a favourite for
            // it. Sport One keeps its uri.
            importPlaylist(dao, entry("News One", "http://b/1", "News", 1), entry("Sport One", "http://a/2", "Sport", 0),
                    entry("Movies", "http://b/4", "Film", 2));
            // Marks News One in the temp table by name, and the second replace applies that
            // marking.
            dao.markFavoritesByName(Arrays.asList("News One"));
            dao.replaceChannelsFromTemp();
            return null;
        });
        // Sorted because the test does not depend on the order getFavoriteUris returns.
        assertEquals(Arrays.asList("http://a/2", "http://b/1"), sorted(off(dao::getFavoriteUris)));
        assertEquals(3, (int) off(dao::getChannelCount));

        // "%One" matches names ending in "One": News One and Sport One, so the count is 2, and a
        // page from offset 1 holds 1 row.
        LimitOffsetDataSource<Channel> found = (LimitOffsetDataSource<Channel>) dao.searchChannelsByName("%One").create();
        assertEquals(2, (int) off(found::countItems));
        assertEquals(1, off(() -> found.loadRange(1, 5)).size());

        LiveData<List<String>> groups = dao.getGroupsLive();
        // The LiveData only runs its query while it has an active observer, so an empty observer
        // is attached.
        groups.observeForever(g -> { });
        // Polls for up to 200 × 10 ms = 2 s, idling the main looper so the value posted from the
        // query thread gets delivered.
        for (int i = 0; i < 200 && groups.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Groups come in groupOrder: Sport 0, News 1, Film 2.
        assertEquals(Arrays.asList("Sport", "News", "Film"), groups.getValue());
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        copy.sort(null);
        return copy;
    }

    @Test
    public void findsTheProgrammeOnAirForAChannel() throws Exception {
        // Cast to the generated implementation to reach its temp-table insertion adapter directly.
        ProgramDaoImpl programs = (ProgramDaoImpl) db.getProgramDao();
        off(() -> {
            ProgramTemp first = new ProgramTemp();
            first.channelTvgId = "news";
            first.title = "Morning";
            first.start = 1000;
            first.end = 2000;
            ProgramTemp second = new ProgramTemp();
            second.channelTvgId = "news";
            second.title = "Noon";
            second.start = 2000;
            second.end = 3000;
            programs.__insertionAdapterOfProgramTemp.insert(Arrays.asList(first, second));
            // Programmes go into the temp table and are then copied to the main table, after which
            // the temp table is cleared.
            programs.copyFromTemp();
            programs.clearTemp();
            return null;
        });
        assertEquals(2, (int) off(programs::size));
        // 2500 falls inside Noon (2000 to 3000) and after Morning ends at 2000.
        Program now = off(() -> programs.findEntry("news", 2500));
        assertNotNull(now);
        assertEquals("Noon", now.title);
        // 3500 is after every programme's end, so nothing is on air. An unknown channel gives
        // null.
        assertTrue(off(() -> programs.findEntries("news", 3500)).isEmpty());
        assertNull(off(() -> programs.findEntry("sport", 1500)));
    }
}
