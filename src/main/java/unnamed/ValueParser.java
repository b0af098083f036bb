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

    /** The Float, or null when the text is not one. */
    public static Float parseFloat(String text) {
        try {
            return Float.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The items of a list: each quoted item ("..." or '...'), or the whole text when nothing is quoted. */
    public static String[] splitItems(String text) {
        java.util.Vector items = new java.util.Vector();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = (c == '"' || c == '\'') ? text.indexOf(c, i + 1) : -1;
            if (end > i) {
                items.add(text.substring(i + 1, end));
                i = end;
            }
            i++;
        }
        if (items.isEmpty() && text.trim().length() > 0) {
            items.add(text.trim());
        }
        return (String[])items.toArray(new String[items.size()]);
    }

    /** The horizontal part of a justify value ("MIDDLE; FIRST" gives "MIDDLE"); "BEGIN" when absent. */
    public static String parseHorizontalJustify(String justify) {
        String[] parts = justify.split(";");
        return parts[0].trim().length() > 0 ? parts[0].trim() : "BEGIN";
    }

    /** The vertical part of a justify value ("MIDDLE; FIRST" gives "FIRST"); "FIRST" when absent. */
    public static String parseVerticalJustify(String justify) {
        String[] parts = justify.split(";");
        return parts.length > 1 && parts[1].trim().length() > 0 ? parts[1].trim() : "FIRST";
    }

    /** A color given by name (the sixteen HTML names) or as #rrggbb; null when it is neither. */
    public static java.awt.Color parseColor(String text) {
        String[] names = {"black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia",
                          "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua"};
        int[] rgbs = {0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000, 0x800080, 0xFF00FF,
                      0x008000, 0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF};
        String value = text.trim();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(value)) {
                return new java.awt.Color(rgbs[i]);
            }
        }
        try {
            return value.startsWith("#") ? java.awt.Color.decode(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** true or false; null when the text is neither. */
    public static Boolean parseBoolean(String text) {
        String value = text == null ? "" : text.trim();
        return value.equals("true") || value.equals("false") ? Boolean.valueOf(value) : null;
    }

    /** Two numbers ("x y" or "x,y") as two Floats; null when the text is not such a pair. */
    public static java.util.Vector parseFloatPair(String text) {
        try {
            String[] numbers = text.trim().split("[\\s,]+");
            java.util.Vector pair = new java.util.Vector();
            pair.add(Float.valueOf(numbers[0]));
            pair.add(Float.valueOf(numbers[1]));
            return numbers.length == 2 ? pair : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The Double, or null when the text is not one. */
    public static Double parseDouble(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The Byte, or null when the text is not one. */
    public static Byte parseByte(String text) {
        try {
            return Byte.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The Short, or null when the text is not one. */
    public static Short parseShort(String text) {
        try {
            return Short.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The Long, or null when the text is not one. */
    public static Long parseLong(String text) {
        try {
            return Long.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A SMIL clock value in XMT-A seconds, e.g. "1500ms" as 1.5; null when the text is not one. */
    public static Double parseTime(String text) {
        try {
            return new Double(TimingModel.parseClock(text) / 1000.0);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
