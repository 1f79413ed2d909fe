/*
 * Drives channel search end to end under Robolectric. The test opens the player and picks menu
 * item 1, then builds SearchActivity from the intent the player started and filters its result
 * list by typing into the search field. A chosen result is played back in the player that is
 * already running. openPlayer and until come from PlayerTestBase.
 */
package com.veldavex.mkctv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.channel.list.ChannelListAdapter;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.fragments.SearchFragmentLegacy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Channel search, opened from the player's menu. */
public class SearchActivityTest extends PlayerTestBase {
    @Test
    public void typingListsTheMatchingChannelsAndOkPlaysOneInThePlayer() throws Exception {
        ActivityController<PlaybackActivity> playerController = openPlayer();
        PlaybackActivity player = playerController.get();
        until(() -> player.playerFragment.channel != null);

        player.onMenuItemChosen(1);
        // Robolectric records the started intent but does not launch it, so the test builds
        // SearchActivity from that intent itself.
        Intent open = shadowOf(player).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        SearchFragmentLegacy fragment = (SearchFragmentLegacy) search.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        ChannelListAdapter results = fragment.adapter;
        // Before any typing, the adapter holds all three channels.
        until(() -> results.getItemCount() == 3);

        EditText text = search.findViewById(R.id.searchText);
        text.setText("zz");
        // Results arrive after the text changes, so each count is awaited rather than asserted at
        // once; "zz" matches nothing.
        until(() -> results.getItemCount() == 0);
        text.setText("t");
        until(() -> results.getItemCount() == 2);
        // "t" keeps Two and Three in that order, so position 1 below is Three.
        assertEquals("Two", results.getItem(0).displayName);
        assertEquals("Three", results.getItem(1).displayName);

        // Done on the keyboard must move focus from the text field to the result list.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(fragment.recyclerView.hasFocus());

        // Clicks position 1, which is Three, and expects the search screen to start
        // PlaybackActivity.
        fragment.recyclerView.itemClickListener.onItemClick(fragment.recyclerView, 1);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        // The player is the one already running: it takes the intent as a new one.
        playerController.pause().newIntent(play).resume();
        until(() -> "Three".equals(player.playerFragment.channel.displayName));
    }
}
