/*
 * Opens each screen from the intent the app sends for it and checks only that its main view or
 * fragment exists. The player gets a config whose playlist address is on localhost, and no server
 * is started by this class. The player's menu items then supply the intents for the guide, search
 * and settings.
 */
package com.veldavex.mkctv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.core.data.io.loading.request.EpgConfig;

import com.veldavex.mkctv.SettingsActivity;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The open database is closed and its static cleared after the test, so the next one starts
     * with a fresh instance.
     */
    @After
    public void closeDatabase() {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        AppDatabase.instance = null;
    }

    /**
     * The intent is first checked to name the expected activity; after the build the looper is
     * idled so posted startup work has run.
     */
    static <T extends FragmentActivity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void everyScreenOpensFromTheIntentTheAppSends() {
        EpgConfig config = new EpgConfig();
        config.playlistUrls = new String[] {"http://localhost:1/list.m3u"};
        Intent playback = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class).putExtra("response", config);
        PlaybackActivity player = open(PlaybackActivity.class, playback);
        assertNotNull(player.playerFragment.getView());
        assertNotNull(player.playlistFragment.getView());

        // Menu items 0, 1 and 2 start the guide, search and settings; each getNextStartedActivity
        // takes the intent the call before it recorded.
        player.onMenuItemChosen(0);
        EpgActivity guide = open(EpgActivity.class, shadowOf(player).getNextStartedActivity());
        assertNotNull(guide.epgRecyclerView);
        player.onMenuItemChosen(1);
        SearchActivity search = open(SearchActivity.class, shadowOf(player).getNextStartedActivity());
        assertNotNull(search.findViewById(com.veldavex.mkctv.R.id.searchText));
        player.onMenuItemChosen(2);
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(player).getNextStartedActivity());
        assertNotNull(settings.getSupportFragmentManager().findFragmentById(android.R.id.content));

        // Nothing in the app starts these two: they open from an explicit intent.
        BrowseActivity browse = open(BrowseActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class));
        assertNotNull(browse.getSupportFragmentManager().findFragmentById(com.veldavex.mkctv.R.id.browse_fragment));
        // The guided step is found by the tag it is added under.
        OnBoardingActivity onBoarding = open(OnBoardingActivity.class, new Intent(RuntimeEnvironment.getApplication(), OnBoardingActivity.class));
        assertNotNull(onBoarding.getSupportFragmentManager().findFragmentByTag("leanBackGuidedStepSupportFragment"));
    }
}
