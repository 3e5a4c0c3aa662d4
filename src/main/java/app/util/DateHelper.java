/*
 * Computes dates whole days away from now, and tests whether a date falls on today, using the
 * default time zone's calendar.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;

/** Day arithmetic on the device's calendar. */
public final class DateHelper {
    private DateHelper() {
    }

    /** The current time moved by offsetDays days (0 = now, -1 = this time yesterday). */
    public static Date getDate(long offsetDays) {
        Calendar calendar = Calendar.getInstance();
        // The long is cast to int. Adding to DAY_OF_YEAR rolls over month and year ends as needed.
        calendar.add(Calendar.DAY_OF_YEAR, (int) offsetDays);
        return calendar.getTime();
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Year and day of year must both match, since the same day of year a year apart would
        // match otherwise.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
