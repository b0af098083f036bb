package unnamed;

/**
 * Formats values for XMT-A attributes.
 */
public class TimeFormat {

    /** An XMT-A time in seconds, e.g. "2.5", as milliseconds. */
    public static long parseTime(String seconds) {
        return Math.round(Double.parseDouble(seconds.trim()) * 1000);
    }

    /** A time in milliseconds as XMT-A seconds, e.g. 2500 as "2.5". */
    public static String format(long millis) {
        return String.valueOf(millis / 1000.0);
    }

    /** A pair of numbers, e.g. "1.0 0.5". */
    public static String format(float x, float y) {
        return x + " " + y;
    }
}
