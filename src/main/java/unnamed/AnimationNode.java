package unnamed;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The animate and animateColor elements: an attribute of the target animated
 * by a time sensor and an interpolator, whose keys and key values follow from
 * the value attributes and the kind of the target attribute (2 a color, 4 a
 * point, 10 a list of points, else a number).
 */
public class AnimationNode extends BaseAnimate {
    private static final String[] VALUE_ATTRIBUTES = {"values", "from", "to", "by", "keyTimes"};
    private static ResourceBundle resources = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes",
                                                                       Locale.getDefault());

    private ValueOperations operations;

    public String getAttributeName() {
        return get("attributeName");
    }

    public String timeSensorNameFor(ElasId elasId) {
        return defId("ts", 10, elasId);
    }

    public String interpolatorNameFor(ElasId elasId) {
        return defId("in", 50, elasId);
    }

    /** The simple duration (type 9 when it is not given). */
    public TimeValue getCycleInterval() {
        String dur = getTiming("dur");
        return dur.equals("") || dur.equals("indefinite") || dur.equals("media")
            ? new TimeValue(9) : new TimeValue(1, TimingModel.parseClock(dur));
    }

    /** The sensor loops when the animation repeats. */
    public String getLoopValue() {
        return getTiming("repeatCount").equals("") && getTiming("repeatDur").equals("") ? "false" : "true";
    }

    public String getKeys() {
        Float[] keys = getOperations().getKeys();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            buffer.append(i > 0 ? " " : "").append(keys[i]);
        }
        return buffer.toString();
    }

    public String getKeyValues() {
        Object[] values = getOperations().getKeyValues();
        if (values instanceof Color[]) {
            return ColorUtils.toColorString((Color[])values);
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            buffer.append(i > 0 ? " " : "");
            if (values[i] instanceof Vector) {
                Vector points = (Vector)values[i];
                for (int p = 0; p < points.size(); p++) {
                    Vector point = (Vector)points.get(p);
                    buffer.append(p > 0 ? " " : "").append(point.get(0)).append(" ").append(point.get(1));
                }
            } else {
                buffer.append(values[i]);
            }
        }
        return buffer.toString();
    }

    /** The value operations, made when first needed, once the target's attributes are known. */
    private ValueOperations getOperations() {
        if (operations == null) {
            AttributeProvider target = getAttributeProvider();
            int type = target.getAttributeMapType(getAttributeName());
            Object begin = parse(target.getAttributeValue(getAttributeName()), type);
            Object[] values = null;
            if (get("values") != null) {
                String[] items = get("values").split(";");
                values = type == 2 ? new Color[items.length] : new Object[items.length];
                for (int i = 0; i < items.length; i++) {
                    values[i] = parse(items[i], type);
                }
            }
            Float[] keyTimes = null;
            if (get("keyTimes") != null) {
                String[] items = get("keyTimes").split(";");
                keyTimes = new Float[items.length];
                for (int i = 0; i < items.length; i++) {
                    keyTimes[i] = Float.valueOf(items[i].trim());
                }
            }
            Object from = parse(get("from"), type);
            Object by = parse(get("by"), type);
            Object to = parse(get("to"), type);
            if (type == 2) {
                operations = new ColorValueOps(from, by, to, begin, values, null, get("additive"), get("accumulate"),
                                               null, keyTimes, get("calcMode"), null, null, null, false);
            } else if (type == 4 || type == 10) {
                operations = new PointPairOps(from, by, to, begin, values, null, get("additive"), get("accumulate"),
                                              null, keyTimes, get("calcMode"), null, null, null, false);
            } else {
                operations = new FloatValueOps(from, by, to, begin, values, null, get("additive"), get("accumulate"),
                                               null, keyTimes, get("calcMode"), null, null, null, false);
            }
        }
        return operations;
    }

    /** A value of the given kind: a Color, a Vector of (x, y) Vectors, or a Float; null for null. */
    private static Object parse(String text, int type) {
        if (text == null) {
            return null;
        }
        if (type == 2) {
            // An XMT-O color (a name or #rrggbb), or an XMT-A one (red, green and blue from 0 to 1)
            Color color = ValueParser.parseColor(text);
            String[] rgb = text.trim().split("[\\s,]+");
            return color != null ? color
                : new Color(Float.parseFloat(rgb[0]), Float.parseFloat(rgb[1]), Float.parseFloat(rgb[2]));
        }
        if (type == 4 || type == 10) {
            String[] numbers = text.trim().split("[\\s,]+");
            Vector points = new Vector();
            for (int i = 0; i + 1 < numbers.length; i += 2) {
                Vector point = new Vector();
                point.add(Float.valueOf(numbers[i]));
                point.add(Float.valueOf(numbers[i + 1]));
                points.add(point);
            }
            return points;
        }
        return Float.valueOf(text.trim());
    }

    /**
     * The target must be found and know the attribute, one of values, to and by
     * must be given, and the values and key times must parse; else the element is reported
     * and left out.
     */
    public boolean validate() {
        String bad = getTargetNode() == null ? "targetElement"
            : getAttributeProvider().getAttributeMapName(getAttributeName()) == null ? "attributeName" : null;
        if (bad == null && get("values") == null && get("to") == null && get("by") == null) {
            bad = "to";
        }
        for (int i = 0; bad == null && i < VALUE_ATTRIBUTES.length; i++) {
            try {
                String[] items = get(VALUE_ATTRIBUTES[i]) == null ? new String[0] : get(VALUE_ATTRIBUTES[i]).split(";");
                for (int k = 0; k < items.length; k++) {
                    parse(items[k], i == 4 ? 0 : getAttributeProvider().getAttributeMapType(getAttributeName()));
                }
            } catch (RuntimeException e) {
                bad = VALUE_ATTRIBUTES[i];
            }
        }
        if (bad == null) {
            return true;
        }
        String desc = getElement().getNodeName() + (getElementId() == null ? "" : " id=\"" + getElementId() + "\"");
        reportError(3, 0, new MessageFormat(resources.getString("g")).format(
            new Object[] {desc, bad, String.valueOf(get(bad))}), getElement(), bad);
        dispose();
        return false;
    }
}
