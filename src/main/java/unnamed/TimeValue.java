package unnamed;

import java.util.Vector;

/**
 * A time of the timing model. The type tells what it holds: 1 a resolved time
 * in milliseconds, 4 an event reference (kind, element id, offset), 9 indefinite,
 * 11 an expression whose operands are the sync time (type 1), its limit (type 1
 * or 9) and the event reference (type 4).
 */
public class TimeValue {
    private final int type;
    private final long value;
    private int kind;
    private String reference;
    private Vector operands = new Vector();

    public TimeValue(int type) {
        this(type, 0);
    }

    public TimeValue(int type, long value) {
        this.type = type;
        this.value = value;
    }

    /** An event reference of the given kind on the element with that id (null: the element itself). */
    public TimeValue(int kind, String reference, long offset) {
        this(4, offset);
        this.kind = kind;
        this.reference = reference;
    }

    /** An expression of three operands. */
    public TimeValue(TimeValue sync, TimeValue limit, TimeValue event) {
        this(11, 0);
        operands.add(sync);
        operands.add(limit);
        operands.add(event);
    }

    public int getType() {
        return type;
    }

    /** The time in milliseconds (the offset for an event reference). */
    public long getValue() {
        return value;
    }

    public Vector getOperands() {
        return operands;
    }

    /** The event kind of an event reference. */
    public int getKind() {
        return kind;
    }

    /** The id of the element an event reference listens to; null for the element itself. */
    public String getReference() {
        return reference;
    }

    /** Whether this time comes before the other; an indefinite time comes after every other. */
    public boolean isBefore(TimeValue other) {
        if (type == 9) {
            return false;
        }
        return other.type == 9 || value < other.value;
    }

    /** Whether this time comes at or after the other. */
    public boolean isAtOrAfter(TimeValue other) {
        return !isBefore(other);
    }

    /** This time moved by the other (indefinite if either is); an event reference keeps its event. */
    public TimeValue plus(TimeValue other) {
        return moved(other, other.value);
    }

    /** This time moved back by the other (indefinite if either is). */
    public TimeValue minus(TimeValue other) {
        return moved(other, -other.value);
    }

    private TimeValue moved(TimeValue other, long delta) {
        if (type == 9 || other.type == 9) {
            return new TimeValue(9);
        }
        TimeValue result = new TimeValue(type, value + delta);
        result.kind = kind;
        result.reference = reference;
        result.operands = operands;
        return result;
    }

    public String toString() {
        switch (type) {
        case 1:
            return value + "ms";
        case 4:
            return (reference == null ? "" : reference + ".") + "event" + kind + "+" + value + "ms";
        case 9:
            return "indefinite";
        case 11:
            return operands.toString();
        default:
            return "(" + type + ")" + value;
        }
    }
}
