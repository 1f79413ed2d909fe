/*
 * Program guide entry that formats its start and end times on a 12-hour clock, through one shared
 * US-locale formatter.
 */
package app.program.entity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Program extends ProgramBase {

    /**
     * hh gives hours 01 to 12 with an AM/PM marker, so 13:05 prints as 01:05 PM.
     */
    public static final DateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    public String getEndText() {
        return timeFormat.format(end);
    }

    public String getStartText() {
        return timeFormat.format(start);
    }
}
