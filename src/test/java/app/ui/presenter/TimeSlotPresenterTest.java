/*
 * Checks the guide's time window and its day picker. The window start is rounded down to a half
 * hour and spans two hours, with a day label and four half-hour labels sent to the callback. The
 * day list holds the given time followed by five consecutive midnights.
 */
package app.ui.presenter;

import static org.junit.Assert.assertEquals;

import app.channel.list.DateRadioAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeSlotPresenterTest {
    @Test
    public void theWindowStartsOnTheHalfHourAndMovesByHalfHours() {
        // A fixed zone makes the hour labels and the rounding independent of the machine running
        // the test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        List<String> labels = new ArrayList<>();
        TimeSlotPresenter slots = new TimeSlotPresenter(RuntimeEnvironment.getApplication(),
                (day, a, b, c, d) -> labels.addAll(Arrays.asList(day, a, b, c, d)));
        labels.clear();
        long tenFortyFive = 1_765_536_300_000L; // 2025-12-12 10:45 UTC
        slots.updateTimes(tenFortyFive, slots.callback);
        // 10:45 rounds down to 10:30, which is 15 × 60 000 ms earlier.
        assertEquals(tenFortyFive - 15 * 60_000, slots.startMillis);
        // 7200 seconds is a two-hour window.
        assertEquals(slots.startSeconds + 7200, slots.endSeconds);
        assertEquals(Arrays.asList("Fri, Dec 12", "10:30 AM", "11:00 AM", "11:30 AM", "12:00 PM"), labels);

        labels.clear();
        // Moving the start forward by 30 minutes shifts every label by one slot, so the first hour
        // label becomes 11:00 AM.
        slots.updateTimes(slots.startMillis + 30 * 60_000, slots.callback);
        assertEquals("11:00 AM", labels.get(1));
    }

    @Test
    public void theDayPickerListsTheGivenDayThenTheNextFiveMidnights() {
        long time = System.currentTimeMillis();
        DateRadioAdapter days = new DateRadioAdapter(time, "");
        // One entry for the given time, then five midnights.
        assertEquals(6, days.getItemCount());
        assertEquals(time, days.getDate(0).timeMillis);
        assertEquals(TimeSlotPresenter.formatDayLabel(new Date(time)), days.getDate(0).label);
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(days.getDate(1).timeMillis);
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, midnight.get(Calendar.MINUTE));
        // The first midnight is the next one after the given time, so it lies at most 24 hours
        // later.
        assertEquals(true, days.getDate(1).timeMillis > time && days.getDate(1).timeMillis - time <= 24 * 3600_000L);
        for (int i = 1; i < 5; i++) {
            // Each following entry is exactly 24 hours after the previous one.
            assertEquals(24 * 3600_000L, days.getDate(i + 1).timeMillis - days.getDate(i).timeMillis);
        }
    }
}
