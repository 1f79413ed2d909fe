/*
 * Checks the two screens that open only from an explicit intent: the browse grid, filled by a
 * playlist load the test starts itself, and the onboarding guided step. Both tests use the served
 * three-channel playlist and the service stepping provided by PlayerTestBase.
 */
package com.veldavex.mkctv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.leanback.widget.GuidedAction;

import app.core.data.io.loading.request.EpgConfig;
import app.menu.ActivationFragment;
import app.program.entity.Channel;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.model.services.MainService;
import com.veldavex.mkctv.presentation.view.fragments.BrowseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The browse grid and the onboarding step, which open from an intent. */
public class BrowseAndOnBoardingTest extends PlayerTestBase {
    @Test
    public void theGridShowsTheStoredChannelsAndItsOrbOpensSearch() throws Exception {
        EpgConfig config = new EpgConfig();
        config.playlistUrls = new String[] {server.url("/list.m3u").toString()};
        // This only asks for the service to start; until below builds and runs it, so the grid
        // fills while the condition is polled.
        MainService.launch(app, config);
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, new Intent(app, BrowseActivity.class)).setup().get();
        BrowseFragment grid = (BrowseFragment) browse.getSupportFragmentManager().findFragmentById(R.id.browse_fragment);
        // Waiting on the size alone is not enough here: the third entry is also checked to be
        // non-null before it is read.
        until(() -> grid.rowsAdapter.size() == 3 && grid.rowsAdapter.get(2) != null);
        assertEquals("One", ((Channel) grid.rowsAdapter.get(0)).displayName);
        assertEquals("Three", ((Channel) grid.rowsAdapter.get(2)).displayName);

        // The search affordance is the orb in the grid's title view; clicking it should start
        // SearchActivity.
        grid.getTitleViewAdapter().getSearchAffordanceView().performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingContinueOpensThePlayer() {
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, new Intent(app, OnBoardingActivity.class)).setup().get();
        ActivationFragment step = (ActivationFragment) onBoarding.getSupportFragmentManager().findFragmentByTag("leanBackGuidedStepSupportFragment");
        // The first guided action is the one under test; its title is checked before it is
        // clicked.
        GuidedAction continueAction = step.getActions().get(0);
        assertEquals("Continue", continueAction.getTitle().toString());
        step.onGuidedActionClicked(continueAction);
        assertEquals(PlaybackActivity.class.getName(), shadowOf(onBoarding).getNextStartedActivity().getComponent().getClassName());
        // Opening the player also finishes onboarding, so the step is not left on the back stack.
        assertTrue(onBoarding.isFinishing());
    }
}
