package zalrofen.b12.zalrofen.main.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Date format of the server, in the device's time zone.
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Short date of a list row: "Today 14:05", "Yesterday", "Tomorrow", "12 Mar", or "12 Mar 2025"
     * in another year. Empty for null.
     */
    public static String getPrettyDate(Date date) {
        if (date == null) return "";
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        int days = daysBetween(today, day);
        if (days == 0)
            return "Today " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (days == -1) return "Yesterday";
        if (days == 1) return "Tomorrow";
        String pattern = day.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "d MMM" : "d MMM yyyy";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Full date and time, e.g. "Tue, 12 Mar 2026 14:05". Empty for null.
     */
    public static String getPrettyFullDate(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault()).format(date);
    }

    public static String getStringFromDate(Date date) {
        if (date == null) return null;
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(date);
    }

    /**
     * The current moment.
     */
    public static Date getUTCDate() {
        return new Date();
    }

    /**
     * Calendar days from the day of "from" to the day of "to", negative when "to" is earlier.
     */
    private static int daysBetween(Calendar from, Calendar to) {
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
    }
}
