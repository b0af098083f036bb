package unnamed;

import org.w3c.dom.Element;

/**
 * The base of the timed media elements: the region they are drawn in and the
 * DEF names of the nodes built around the media for each life-cycle step.
 */
public abstract class FieldNode extends TimingElement implements PathProvider, Describable, TransitionSource {
    private String region;
    private String transIn;
    private String transOut;

    public boolean setAttribute(String name, String value) {
        if ("region".equals(name)) {
            region = value;
            return true;
        }
        if ("transIn".equals(name) || "transOut".equals(name)) {
            if (name.equals("transIn")) {
                transIn = value;
            } else {
                transOut = value;
            }
            return true;
        }
        return super.setAttribute(name, value);
    }

    /** The id of the region the media is drawn in. */
    public String getDescription() {
        return region;
    }

    /** The id of the group the media goes into; "" for the nearest group above it. */
    public String getReferenceId() {
        return region == null ? "" : region;
    }


    public String getGroupName(ElasId elasId) {
        return defId("g", 22, elasId);
    }

    public String getSwitchName(ElasId elasId) {
        return defId("s", 7, elasId);
    }

    public String getTemporalName(ElasId elasId) {
        return defId("tt", 55, elasId);
    }

    public String getTransformName(ElasId elasId) {
        return defId("t", 8, elasId);
    }

    public String getTouchSensorName(ElasId elasId) {
        return defId("ts", 11, elasId);
    }

    /** The name events on the media are heard by: its TouchSensor. */
    public String resolveName(ElasId elasId) {
        return getTouchSensorName(elasId);
    }

    public String getOuterSwitchName(ElasId elasId) {
        return defId("os", 7, elasId);
    }

    public String getInnerGroupName(ElasId elasId) {
        return defId("ig", 22, elasId);
    }

    public String getInsertName(ElasId elasId) {
        return defId("i", 22, elasId);
    }

    public String getConditionalName(ElasId elasId) {
        return defId("cd", 28, elasId);
    }

    public String getMediaConditionalName(ElasId elasId) {
        return defId("ci", 26, elasId);
    }

    public String getEndConditionalName(ElasId elasId) {
        return defId("ce", 29, elasId);
    }

    public String getTimeSensorName(ElasId elasId) {
        return defId("tm", 31, elasId);
    }

    /** The children are inserted by their own handlers, so nothing is added here. */
    public void addChildNodes(Element orderedGroup, ElasId elasId) {
    }

    public String getTransIn() {
        return transIn;
    }

    public String getTransOut() {
        return transOut;
    }

    /** A transition adds its choice to the outer switch around the media. */
    public String getKeyName(ElasId elasId) {
        return getOuterSwitchName(elasId);
    }

    public String getIdName(ElasId elasId) {
        return getInnerGroupName(elasId);
    }

    public Element getElement(ElasId elasId) {
        return (Element)getNameMap().get(getInnerGroupName(elasId));
    }
}
