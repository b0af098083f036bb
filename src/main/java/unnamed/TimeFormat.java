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

    /** Items as an XMT-A string list, e.g. "a" "b". */
    public static String formatItems(String[] items) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            buffer.append(i > 0 ? " \"" : "\"").append(items[i]).append('"');
        }
        return buffer.toString();
    }

    /** A horizontal and a vertical justify value as an XMT-A string list. */
    public static String format(String horizontal, String vertical) {
        return formatItems(new String[] {horizontal, vertical});
    }

    /** A java.awt.Font style (ValueParser.parseStyle) as its XMT name. */
    public static String formatStyle(int style) {
        return new String[] {"PLAIN", "BOLD", "ITALIC", "BOLDITALIC"}[style];
    }

    /** A color as XMT-A red, green and blue from 0 to 1. */
    public static String formatColor(java.awt.Color color) {
        return ColorUtils.toColorString(color);
    }

    /** A value parsed by ValueParser as XMT-A text; "" when it did not parse. */
    public static String format(Object value) {
        return value == null ? "" : value.toString();
    }
}
