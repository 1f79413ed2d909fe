/*
 * Serves a small XMLTV guide next to the playlist, lets the service load both, then opens the
 * guide screen and drives it through half-hour paging, day picking, group filtering and opening a
 * channel in the player. The header's time labels and the programme cells must share one
 * horizontal scale, given by timeOffset and timeSpan. That scale is checked first under the
 * class's D-pad qualifier and again on a touch screen with its paging buttons.
 */
package com.veldavex.mkctv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import app.channel.list.DateRadioAdapter;
import app.core.data.io.loading.request.EpgConfig;
import app.network.cache.ViewUtils;
import app.program.entity.ChannelWithPrograms;

import com.veldavex.mkctv.MainApplication;
import com.veldavex.mkctv.R;
import com.veldavex.mkctv.model.services.MainService;

import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The guide, opened from the player's menu once the app has loaded a served XMLTV guide. */
@Config(qualifiers = "dpad")
public class EpgActivityTest extends PlayerTestBase {
    /**
     * Half an hour in milliseconds, 30 × 60 × 1000; the guide's window start and its paging steps
     * are multiples of it.
     */
    static final long HALF_HOUR = 1800_000L;

    /**
     * Builds one XMLTV programme element; start and stop are written in the default time zone as
     * year, month, day, hours, minutes and seconds followed by the numeric offset.
     */
    static String programme(String channel, long start, long stop, String title) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        return "<programme channel=\"" + channel + "\" start=\"" + format.format(start) + "\" stop=\""
                + format.format(stop) + "\"><title>" + title + "</title></programme>";
    }

    @Test
    public void theGuideShowsTheWindowAndMovesPicksFiltersAndOpensAChannel() throws Exception {
        long now = System.currentTimeMillis();
        // Rounds now down to a half-hour boundary of epoch time: now = 4,000,000 gives 4,000,000 −
        // 400,000 = 3,600,000. This is where the guide's window is expected to start.
        long windowStart = now - now % HALF_HOUR;
        // Channel one gets an hour-long programme and channel three a half-hour one; channel two
        // gets none, so only the first row is awaited for programmes.
        pages.put("/guide.xml", new MockResponse().setBody("<tv>" + programme("one", windowStart, windowStart + 2 * HALF_HOUR, "Headlines")
                + programme("three", windowStart, windowStart + HALF_HOUR, "Match") + "</tv>"));
        // The guide address reaches the app through the stored setting while the config only
        // enables the guide; the static config is set as well because the guide activity is opened
        // with no extras.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("epg_urls", server.url("/guide.xml").toString()).commit();
        EpgConfig config = new EpgConfig();
        config.playlistUrls = new String[] {server.url("/list.m3u").toString()};
        config.epgEnabled = true;
        MainApplication.config = config;
        MainService.launch(app, config);

        EpgActivity guide = Robolectric.buildActivity(EpgActivity.class, new Intent(app, EpgActivity.class)).setup().get();
        // The adapter is null-checked first because it may not exist yet, and rows can appear
        // before their programmes are attached.
        until(() -> guide.guideAdapter != null && guide.guideAdapter.getItemCount() == 3
                && guide.guideAdapter.getChannelAt(0) != null && !guide.guideAdapter.getChannelAt(0).programs.isEmpty());
        ChannelWithPrograms first = guide.guideAdapter.getChannelAt(0);
        assertEquals("One", first.channel.displayName);
        assertEquals("Headlines", first.programs.get(0).program.title);
        // The guide's start must equal windowStart, so it rounds to the same half hour as the
        // arithmetic above.
        assertEquals(windowStart, guide.epgData.startMillis);
        assertEquals(new SimpleDateFormat("h:mm a", Locale.US).format(windowStart), guide.firstTimeSegment.getText().toString());

        // Cells and the now line are drawn on the header's scale: after the channel column, the four half hours.
        View halfHours = (View) guide.firstTimeSegment.getParent();
        View cells = guide.epgRecyclerView.getChildAt(0).findViewById(R.id.epg_programs_view);
        assertEquals(halfHours.getLeft(), guide.timeOffset);
        assertEquals(cells.getLeft(), guide.timeOffset);
        assertEquals(halfHours.getWidth(), guide.timeSpan);
        assertEquals(cells.getWidth(), guide.timeSpan);
        // Under the dpad qualifier the LATER button is hidden; the touch case below expects it
        // shown.
        assertEquals(View.GONE, guide.nextIntervalButton.getVisibility());
        // A cell's progress: one second into a two-second programme is half of it.
        long at = System.currentTimeMillis();
        // The delta of 50 accepts any result from 450 to 550.
        assertEquals(500, ViewUtils.computeProgress(at - 1000, at + 1000, 1000), 50);

        // Rewinding from the current window leaves the start unchanged, so the guide does not page
        // back before it; forward then moves exactly one half hour.
        guide.rewindInterval();
        assertEquals(windowStart, guide.epgData.startMillis);
        guide.forwardInterval();
        assertEquals(windowStart + HALF_HOUR, guide.epgData.startMillis);
        assertEquals(new SimpleDateFormat("h:mm a", Locale.US).format(windowStart + HALF_HOUR), guide.firstTimeSegment.getText().toString());

        DateRadioAdapter days = new DateRadioAdapter(now, "");
        // Picks the third day in both the adapter and the call; the window then starts at that
        // date's time rounded down to a half hour, the same arithmetic as windowStart.
        guide.onDaySelected(days.getDate(2), 2);
        assertEquals(days.getDate(2).label, guide.datePicker.getText().toString());
        assertEquals(days.getDate(2).timeMillis - days.getDate(2).timeMillis % HALF_HOUR, guide.epgData.startMillis);

        // Only Three is in the Sport group of the served playlist, so the filtered guide has one
        // row.
        guide.onGroupSelected("Sport", 3);
        until(() -> guide.guideAdapter.getItemCount() == 1);
        assertEquals("Three", guide.guideAdapter.getChannelAt(0).channel.displayName);

        // All three channels come back before the click, so row 1 is Two.
        guide.onGroupSelected("All Channels", 1);
        until(() -> guide.guideAdapter.getItemCount() == 3);
        // Clicking row 1 should open the player at playlist position 1 and close the guide.
        guide.epgRecyclerView.itemClickListener.onItemClick(guide.epgRecyclerView, 1);
        Intent play = shadowOf(guide).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("playlist_position", -1));
        assertTrue(guide.isFinishing());

        // A touch screen shows EARLIER and LATER outside the time labels, so the scale stays the same.
        RuntimeEnvironment.setQualifiers("+finger-nonav");
        // A new activity, so its window starts at windowStart again, which the paging checks below
        // rely on.
        EpgActivity touch = Robolectric.buildActivity(EpgActivity.class, new Intent(app, EpgActivity.class)).setup().get();
        until(() -> touch.guideAdapter != null && touch.guideAdapter.getItemCount() == 3);
        View touchHalfHours = (View) touch.firstTimeSegment.getParent();
        assertEquals(View.VISIBLE, touch.nextIntervalButton.getVisibility());
        assertEquals(touchHalfHours.getLeft(), touch.timeOffset);
        assertEquals(touchHalfHours.getWidth(), touch.timeSpan);
        // The touch buttons page by the same half hour as forwardInterval and rewindInterval.
        touch.nextIntervalButton.performClick();
        assertEquals(windowStart + HALF_HOUR, touch.epgData.startMillis);
        touch.prevIntervalButton.performClick();
        assertEquals(windowStart, touch.epgData.startMillis);
    }
}
