/*
 * Covers two settings reached from the player's menu item 2: the guide's time shift and the aspect
 * ratio. openSettings builds SettingsActivity from the intent the player started. change imitates
 * a widget edit: it runs the preference's change listener first and stores the value only after
 * the listener accepts it. The time-shift test follows the app back through the start screen and
 * reloads a one-programme guide from the base class's web server. It then checks that the stored
 * programme starts an hour later. The aspect test confirms a dialog and checks that a newly built
 * player fits the video.
 */
package com.veldavex.mkctv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;

import app.core.data.io.loading.request.EpgConfig;
import app.program.entity.Program;
import app.ui.SettingsFragment;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.veldavex.mkctv.MainApplication;
import com.veldavex.mkctv.R;
import com.veldavex.mkctv.SettingsActivity;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;
import com.veldavex.mkctv.model.services.MainService;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Settings, opened from the player's menu, and what the app makes of them. */
public class SettingsActivityTest extends PlayerTestBase {
    SettingsFragment openSettings(PlaybackActivity player) {
        player.onMenuItemChosen(2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        // The settings screen puts its fragment in the activity's content view, so it is looked up
        // by android.R.id.content.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** As the viewer's change of a preference's widget does it. */
    static void change(androidx.preference.Preference preference, Object value) {
        // callChangeListener gives false when a listener rejects the value, so a rejection fails
        // the test here before anything is stored.
        assertTrue(preference.callChangeListener(value));
        // Only ListPreference and SeekBarPreference are handled; any other preference type fails
        // the cast.
        if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
        else ((SeekBarPreference) preference).setValue((Integer) value);
    }

    @Test
    public void aNewTimeShiftReloadsTheGuideShiftedByIt() throws Exception {
        PlaybackActivity player = openPlayer().get();
        until(() -> player.playerFragment.channel != null);
        SettingsFragment settings = openSettings(player);
        change(settings.findPreference(player.getString(R.string.pref_epgTimeShift)), 660);
        // Lets pending main-thread work run before the summary view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The time-shift row is the list's fourth child (index 3), so reordering the preference
        // screen breaks this lookup.
        TextView shift = settings.getListView().getChildAt(3).findViewById(android.R.id.summary);
        assertEquals("+60 min", shift.getText().toString());
        // The value 660 must show as "+60 min" and must also leave time_shift_changed set in the
        // default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("time_shift_changed", false));

        // Back in the player, the change sends the viewer through the start, which loads again.
        PlaybackActivity back = openPlayer().get();
        // A player opened after that change is expected to finish itself and start
        // StartupActivity.
        until(back::isFinishing);
        assertEquals(StartupActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());

        // Rounds now down to the whole hour, e.g. 10:37:12.500 becomes 10:00:00.000. The served
        // programme then runs from one full hour to the next.
        long start = System.currentTimeMillis() / 3600_000L * 3600_000L;
        // Timestamps are year down to second, then a space and a numeric zone offset such as
        // +0000.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        pages.put("/guide.xml", new MockResponse().setBody("<tv><programme channel=\"one\" start=\"" + format.format(start)
                + "\" stop=\"" + format.format(start + 3600_000L) + "\"><title>News</title></programme></tv>"));
        // commit writes at once, so the load below already sees the guide URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("epg_urls", server.url("/guide.xml").toString()).commit();
        EpgConfig config = new EpgConfig();
        config.playlistUrls = new String[] {server.url("/list.m3u").toString()};
        config.epgEnabled = true;
        // Starts the reload directly, with a config that names the served playlist and has the
        // guide enabled.
        MainService.launch(app, config);
        AppDatabase db = AppDatabase.getInstance(app);
        // The probe is one millisecond past the served programme's stop time. Finding a programme
        // there, starting exactly at start + 1 h, shows that it was shifted by the 60 minutes.
        until(() -> program(db, start + 3600_000L + 1) != null);
        assertEquals(start + 3600_000L, program(db, start + 3600_000L + 1).start);
    }

    static Program program(AppDatabase db, long time) {
        try {
            // The lookup runs on its own thread, and get() blocks the test until the result is
            // there.
            return Executors.newSingleThreadExecutor().submit(() -> db.getProgramDao().findEntry("one", time)).get();
        } catch (Exception e) {
            // Any failure of the lookup, including an interruption, becomes a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theAspectRatioChosenReachesThePlayerAndTheConfirmationItsPreference() throws Exception {
        PlaybackActivity player = openPlayer().get();
        until(() -> player.playerFragment.channel != null);
        SettingsFragment settings = openSettings(player);
        change(settings.findPreference(player.getString(R.string.pref_aspectRatio)), "1");

        // The confirmation dialog is opened directly; its positive button must store
        // pref_requireConfirmation as true.
        settings.onDisplayPreferenceDialog(settings.confirmationPreference);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(player.getString(R.string.pref_requireConfirmation), false));

        // The ratio is checked on a player built afterwards, so it has to come from the stored
        // value "1", which is expected to give RESIZE_MODE_FIT.
        player.finish();
        PlaybackActivity next = openPlayer().get();
        until(() -> next.playerFragment.channel != null);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, next.playerFragment.playerView.getResizeMode());
    }
}
