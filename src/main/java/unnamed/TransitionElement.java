package unnamed;

import java.util.Hashtable;

/**
 * The base of the transition elements; it keeps their attributes.
 */
public abstract class TransitionElement extends XmtoNode {
    private Hashtable attributes = new Hashtable();

    public boolean setAttribute(String name, String value) {
        if (!name.equals("id")) {
            attributes.put(name, value);
            return true;
        }
        return super.setAttribute(name, value);
    }

    protected String get(String name) {
        return (String)attributes.get(name);
    }

    protected static Double fraction(String value) {
        return value == null ? null : Double.valueOf(value);
    }

    protected static TimeValue time(String value) {
        return value == null ? null : new TimeValue(1, TimingModel.parseClock(value));
    }

    public String getTransitionType() {
        return get("type");
    }

    public String getDirection() {
        return get("subtype");
    }

    public TimeValue getDuration() {
        return time(get("dur"));
    }

    /** The fade color, by name or as #rrggbb; null when it is absent or neither. */
    public java.awt.Color getColor() {
        String color = get("fadeColor");
        return color == null ? null : ValueParser.parseColor(color);
    }
}
