package unnamed;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The capabilities of the target terminal that the SMIL system tests are
 * checked against. Each setter is handed the value of a test attribute and
 * returns whether the test passes; a test whose terminal value was never given
 * passes.
 */
public class AttributeTarget {
    /** The test attributes a terminal value can be given for. */
    public static final String[] TESTS = {"systemAudioDesc", "systemBitrate", "systemCaptions", "systemComponent",
        "systemCPU", "systemLanguage", "systemOperatingSystem", "systemOverdubOrSubtitle", "systemRequired",
        "systemScreenDepth", "systemScreenSize"};

    private Hashtable values = new Hashtable();

    /**
     * Gives the terminal's value for a test attribute, in the attribute's own
     * syntax: "on", "56000", "480X640", "en,fr", "overdub", a list of names.
     */
    public void setValue(String test, String value) {
        values.put(test, value.trim());
    }

    /** systemAudioDesc. */
    public boolean setFirstSwitch(boolean on) {
        return isSwitch("systemAudioDesc", on);
    }

    /** systemCaptions. */
    public boolean setSecondSwitch(boolean on) {
        return isSwitch("systemCaptions", on);
    }

    /** systemOverdubOrSubtitle: true for "overdub". */
    public boolean setOverdubMode(boolean overdub) {
        String value = (String)values.get("systemOverdubOrSubtitle");
        return value == null || value.equalsIgnoreCase("overdub") == overdub;
    }

    /** systemBitrate: the terminal's bitrate must be at least the value. */
    public boolean setFirstNumber(int bitrate) {
        return isAtLeast("systemBitrate", bitrate);
    }

    /** systemScreenDepth: the terminal's depth must be at least the value. */
    public boolean setSecondNumber(int depth) {
        return isAtLeast("systemScreenDepth", depth);
    }

    /** systemScreenSize: the terminal's screen must be at least as high and as wide. */
    public boolean setDimensions(Dimension size) {
        String value = (String)values.get("systemScreenSize");
        if (value == null) {
            return true;
        }
        int x = value.toUpperCase().indexOf('X');
        return Integer.parseInt(value.substring(0, x).trim()) >= size.height
            && Integer.parseInt(value.substring(x + 1).trim()) >= size.width;
    }

    /** systemCPU. */
    public boolean setFirstText(String cpu) {
        return isName("systemCPU", cpu);
    }

    /** systemComponent: the terminal must have every component listed. */
    public boolean setSecondText(String components) {
        return hasAll("systemComponent", components);
    }

    /** systemOperatingSystem. */
    public boolean setThirdText(String system) {
        return isName("systemOperatingSystem", system);
    }

    /** systemRequired: the terminal must support every extension listed. */
    public boolean setFourthText(String extensions) {
        return hasAll("systemRequired", extensions);
    }

    /**
     * systemLanguage: one of the terminal's languages equals one listed, or is
     * a prefix of one that a "-" follows ("en" passes "en-US").
     */
    public boolean setFifthText(String languages) {
        String value = (String)values.get("systemLanguage");
        if (value == null) {
            return true;
        }
        for (StringTokenizer user = new StringTokenizer(value, ","); user.hasMoreTokens();) {
            String language = user.nextToken().trim().toLowerCase();
            for (StringTokenizer given = new StringTokenizer(languages, ","); given.hasMoreTokens();) {
                String tag = given.nextToken().trim().toLowerCase();
                if (tag.equals(language) || tag.startsWith(language + "-")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSwitch(String test, boolean on) {
        String value = (String)values.get(test);
        return value == null || value.equalsIgnoreCase("off") != on;
    }

    private boolean isAtLeast(String test, int needed) {
        String value = (String)values.get(test);
        return value == null || Integer.parseInt(value) >= needed;
    }

    private boolean isName(String test, String name) {
        String value = (String)values.get(test);
        return value == null || value.equalsIgnoreCase(name.trim());
    }

    private boolean hasAll(String test, String names) {
        String value = (String)values.get(test);
        if (value == null) {
            return true;
        }
        String have = " " + value.replace('+', ' ').replace(',', ' ') + " ";
        for (StringTokenizer needed = new StringTokenizer(names, " +,"); needed.hasMoreTokens();) {
            if (have.indexOf(" " + needed.nextToken() + " ") < 0) {
                return false;
            }
        }
        return true;
    }
}
