package app.ui.presenter;

import android.content.Context;

import app.ui.contract.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The guide's time window: two hours that start on the half hour at or before a given time,
 * handed to the callback as a day label and four half-hour labels.
 */
public class TimeSlotPresenter {
    static final long HALF_HOUR = TimeUnit.MINUTES.toMillis(30);

    public final Context context;
    public ResultCallback callback;
    public long startMillis;
    public int startSeconds;
    public int endSeconds;

    public TimeSlotPresenter(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        // Construction already delivers the window for the current time.
        updateTimes(System.currentTimeMillis(), callback);
    }

    /** The label of the day a time falls on, as the guide header and the day picker show it. */
    public static String formatDayLabel(Date date) {
        // A new format on each call, since SimpleDateFormat is not thread-safe. Names are always
        // English, in the device's time zone.
        return new SimpleDateFormat("EEE, MMM d", Locale.US).format(date);
    }

    static String formatTime(long millis) {
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date(millis));
    }

    public void updateTimes(long time, ResultCallback callback) {
        // floorMod rounds down to the half hour of epoch time, also for times before the epoch,
        // e.g. 20:47 gives 20:30 and 20:30 stays 20:30.
        startMillis = time - Math.floorMod(time, HALF_HOUR);
        startSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(startMillis);
        // Two hours after the start, so endSeconds - startSeconds is always 7200.
        endSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(startMillis + 4 * HALF_HOUR);
        if (callback != null) {
            callback.deliver(formatDayLabel(new Date(startMillis)), formatTime(startMillis),
                    formatTime(startMillis + HALF_HOUR), formatTime(startMillis + 2 * HALF_HOUR),
                    formatTime(startMillis + 3 * HALF_HOUR));
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        // Drops the held callback. updateTimes still delivers to whatever callback it is passed.
        callback = null;
    }
}
