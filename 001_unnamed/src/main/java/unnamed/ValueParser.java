package unnamed;

/**
 * Parses XMT-O attribute values.
 */
public class ValueParser {

    /** The integer, or null when the text is not one. */
    public static Integer parseInteger(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The Java logical font family of a generic XMT family (SANS, SERIF, TYPEWRITER), or null. */
    public static String parseFamily(String family) {
        String[] names = {"SANS", "SERIF", "TYPEWRITER"};
        String[] families = {"SansSerif", "Serif", "Monospaced"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(family)) {
                return families[i];
            }
        }
        return null;
    }

    /** The java.awt.Font style of PLAIN, BOLD, ITALIC or BOLDITALIC, or null. */
    public static Integer parseStyle(String style) {
        String[] names = {"PLAIN", "BOLD", "ITALIC", "BOLDITALIC"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(style)) {
                return Integer.valueOf(i);
            }
        }
        return null;
    }
}
