/*
 * Captures the twelve SMIL test attributes, by exact case-sensitive name, into a table of their
 * raw values and hands every other attribute to the superclass; each getter reads one value back,
 * null when that attribute was never set.
 */
package unnamed;

import java.util.Hashtable;

/**
 * An element that may carry the SMIL test attributes (customTest and the system tests); the
 * content-control passes drop it when one of its tests fails.
 */
public abstract class TestedElement extends XmtoNode implements CustomTestAttr, CustomTestRefAttr {
    private static final String[] TESTS = {"customTest", "systemAudioDesc", "systemBitrate", "systemCPU",
        "systemCaptions", "systemComponent", "systemLanguage", "systemOperatingSystem", "systemOverdubOrSubtitle",
        "systemRequired", "systemScreenDepth", "systemScreenSize"};

    /**
     * Keyed by attribute name; values are stored untrimmed, and Hashtable rejects a null value
     * with a NullPointerException.
     */
    private Hashtable tests = new Hashtable();

    public boolean setAttribute(String name, String value) {
        for (int i = 0; i < TESTS.length; i++) {
            if (TESTS[i].equals(name)) {
                tests.put(name, value);
                // True tells the caller the attribute was taken here, so the superclass never sees
                // it; a repeated attribute replaces the earlier value.
                return true;
            }
        }
        // Any other name, including a test name written in another case, goes up the chain.
        return super.setAttribute(name, value);
    }

    public String getCustomTest() {
        // The cast holds because setAttribute only ever stores String values.
        return (String)tests.get("customTest");
    }

    public String getSystemAudioDesc() {
        return (String)tests.get("systemAudioDesc");
    }

    public String getSystemBitrate() {
        return (String)tests.get("systemBitrate");
    }

    public String getSystemCPU() {
        return (String)tests.get("systemCPU");
    }

    public String getSystemCaptions() {
        return (String)tests.get("systemCaptions");
    }

    public String getSystemComponent() {
        return (String)tests.get("systemComponent");
    }

    public String getSystemLanguage() {
        return (String)tests.get("systemLanguage");
    }

    public String getSystemOperatingSystem() {
        return (String)tests.get("systemOperatingSystem");
    }

    public String getSystemOverdubOrSubtitle() {
        return (String)tests.get("systemOverdubOrSubtitle");
    }

    public String getSystemRequired() {
        return (String)tests.get("systemRequired");
    }

    public String getSystemScreenDepth() {
        return (String)tests.get("systemScreenDepth");
    }

    public String getSystemScreenSize() {
        return (String)tests.get("systemScreenSize");
    }
}
