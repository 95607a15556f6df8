package amazon.fws.clicommando.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The Date util class.
 *
 */
public class DateUtils {
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";
    private static final String dateLabel = "Time: %s";
    private static final String iso8601Format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Current local time, formatted and labelled.
     */
    public static final String now() {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe. The
        // time is shown in the JVM's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return String.format(dateLabel, simpleDateFormat.format(new Date()));
    }

    /**
     * The labelled date pattern used by now().
     */
    public static String getDateFormat() {
        // Returns the pattern itself, "Time: yyyy-MM-dd HH:mm:ss", not a date.
        return String.format(dateLabel, dateFormat);
    }

    /**
     * Current time in UTC, ISO 8601 formatted.
     */
    public static String getFormattedTimestamp() {
        final SimpleDateFormat df = new SimpleDateFormat(iso8601Format);
        // The trailing 'Z' is a literal, so the output is correct only because the zone is forced
        // to UTC here.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

}
