package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * The group element: a timed, transformed layer that holds its children. Its
 * region attribute names the region it is drawn in (none: its parent group).
 */
public class TreeGroup extends GroupElement implements Describable, TransitionSource, AttributeProvider {
    private static final String[] ATTRIBUTES = {"region", "center", "scale", "scaleOrientation", "translation",
                                                "rotation", "size", "z-index", "visibility", "transIn",
                                                "transOut"};

    /** The attributes an animation can change: those of the group's Transform2D. */
    private static final String[] ANIMATED = {"translation", "rotation", "scale", "center"};
    private static final String[] ANIMATED_FIELDS = {"translation", "rotationAngle", "scale", "center"};
    private static final int[] ANIMATED_TYPES = {4, 3, 4, 4};
    private static final String[] ANIMATED_DEFAULTS = {"0 0", "0", "1 1", "0 0"};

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

    /** The id of the region the group is drawn in. */
    public String getDescription() {
        return get("region");
    }

    /** "-1" (no choice shown) when the group is hidden. */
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

    public String getLayerSize() {
        return get("size");
    }

    public String getOrderValue() {
        return get("z-index");
    }


    public String getOrderedGroupDefId(ElasId elasId) {
        return defId("g", 22, elasId);
    }

    public String getSwitchDefId(ElasId elasId) {
        return defId("s", 7, elasId);
    }

    public String getTransformDefId(ElasId elasId) {
        return defId("t", 8, elasId);
    }

    public String getInnerSwitchDefId(ElasId elasId) {
        return defId("is", 7, elasId);
    }

    public String getInnerGroupDefId(ElasId elasId) {
        return defId("ig", 22, elasId);
    }

    public String getLayerDefId(ElasId elasId) {
        return defId("l", 36, elasId);
    }

    public String getLayerGroupDefId(ElasId elasId) {
        return defId("lg", 22, elasId);
    }

    public String getTouchSensorDefId(ElasId elasId) {
        return defId("ts", 11, elasId);
    }

    /** The children are inserted into the layer's group by their own handlers, so nothing is added here. */
    public void fillInChildren(Element group, ElasId elasId) {
    }

    /** Children go into the layer's group of the step they lie in. */
    public String getUniqueId(ElasId elasId) {
        return getLayerGroupDefId(elasId);
    }

    public String getTransIn() {
        return get("transIn");
    }

    public String getTransOut() {
        return get("transOut");
    }

    /** A transition adds its choice to the inner switch, inside the group's transform. */
    public String getKeyName(ElasId elasId) {
        return getInnerSwitchDefId(elasId);
    }

    public String getIdName(ElasId elasId) {
        return getInnerGroupDefId(elasId);
    }

    public Element getElement(ElasId elasId) {
        return (Element)getNameMap().get(getOrderedGroupDefId(elasId));
    }

    private static int animated(String name) {
        for (int i = 0; i < ANIMATED.length; i++) {
            if (ANIMATED[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String filterValue(String name, String value, int type, int defaultType) {
        return value == null || type != defaultType ? "" : value;
    }

    public int getAttributeMapType(String name) {
        return animated(name) < 0 ? 0 : ANIMATED_TYPES[animated(name)];
    }

    public String getAttributeValue(String name) {
        return animated(name) < 0 ? null : get(name) != null ? get(name) : ANIMATED_DEFAULTS[animated(name)];
    }

    public String getAttributeMapName(String name) {
        return animated(name) < 0 ? null : ANIMATED_FIELDS[animated(name)];
    }

    /** The transform has a DEF only per step. */
    public String getDefaultString(String name) {
        return "";
    }

    public String getUniqueIdFor(String name, ElasId elasId) {
        return getTransformDefId(elasId);
    }

    public int getAttributeType(String name) {
        return getAttributeMapType(name);
    }
}
