package unnamed;

import java.util.Hashtable;

/**
 * The transformation element: the Transform2D that places its media element,
 * its visibility and its place in the drawing order.
 */
public class TransformationNode extends XmtoNode {
    private static final String[] ATTRIBUTES = {"center", "scale", "scaleOrientation", "translation", "rotation",
                                                "visibility", "z-index"};

    private Hashtable values = new Hashtable();

    public boolean setAttribute(String name, String value) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i].equals(name)) {
                values.put(name, value);
                return true;
            }
        }
        return super.setAttribute(name, value);
    }

    private String get(String name) {
        return (String)values.get(name);
    }

    /** The place in the parent's drawing order. */
    public String getValue() {
        return get("z-index");
    }

    /** "-1" (no choice shown) when the media is hidden. */
    public String getWhichChoice() {
        return "hidden".equals(get("visibility")) ? "-1" : null;
    }

    public String getCenter() {
        return get("center");
    }

    public String getScale() {
        return get("scale");
    }

    public String getScaleOrientation() {
        return get("scaleOrientation");
    }

    public String getTranslation() {
        return get("translation");
    }

    /** The rotation in radians. */
    public String getRotationAngle() {
        return get("rotation") == null ? null : String.valueOf(new SingleAngle(get("rotation")).getRadians());
    }
}
