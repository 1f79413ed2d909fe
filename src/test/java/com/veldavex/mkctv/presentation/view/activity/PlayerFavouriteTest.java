/*
 * Marks the playing channel as a favourite, reloads a changed playlist and checks that the
 * favourite survives. It then removes the favourite by a long press in the favourites group. The
 * count is read from the database each time, off the test thread.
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
public class PlayerFavouriteTest extends PlayerTestBase {
    @Test
    public void aFavouriteIsKeptAcrossAReload() throws Exception {
        PlaybackActivity player = openPlayer().get();
        // Also waits for the load service to have ended, so the click comes after loading is over.
        until(() -> player.playerFragment.channel != null && !MainService.isRunning());
        // The click marks One, the channel now playing.
        player.playerFragment.playerControlView.favoriteButton.performClick();
        AppDatabase db = AppDatabase.getInstance(app);
        // The write lands asynchronously, so the count is polled rather than read once.
        until(() -> favourites(db) == 1);
        player.finish();

        // The new playlist keeps One at the same stream address, drops Two and Three and adds
        // Four; the favourite count should stay at one.
        pages.put("/list.m3u", new MockResponse().setBody("#EXTM3U\n#EXTINF:-1 group-title=\"News\",One\n"
                + server.url("/one.ts") + "\n#EXTINF:-1,Four\n" + server.url("/four.ts") + "\n"));
        PlaybackActivity reloaded = openPlayer().get();
        // Two rows show the reload replaced the old list instead of adding to it.
        until(() -> reloaded.playlistFragment.channelAdapter.getItemCount() == 2 && !MainService.isRunning());
        assertEquals(1, favourites(db));

        // Taken away by a long press in the favourites group, the favourite leaves it.
        reloaded.playlistFragment.selectGroup(0);
        until(() -> reloaded.playlistFragment.favoritesGroup.equals(reloaded.playlistFragment.getCurrentGroup())
                && reloaded.playlistFragment.channelAdapter.getItem(0) != null);
        // Position 0 is One, the only favourite in that group.
        reloaded.playlistFragment.playlistView.itemLongClickListener.onItemLongClick(null, 0);
        until(() -> favourites(db) == 0);
    }
}
