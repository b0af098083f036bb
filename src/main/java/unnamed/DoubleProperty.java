/*
 * An SFTime field that keeps one double, taken from a FieldType12Value when loaded or copied from
 * another DoubleProperty.
 */
package unnamed;

/**
 * SFTime field.
 */
public class DoubleProperty extends Component {
    private double value;

    public DoubleProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * A null node leaves the current value unchanged. Any other node must be a FieldType12Value,
     * or the cast throws.
     */
    public void load(SlotValue node) {
        if (node != null) {
            value = ((FieldType12Value)node).getValue();
        }
    }

    /**
     * The source must be a DoubleProperty; other types fail on the cast.
     */
    public void copyFrom(Visitor source) {
        value = ((DoubleProperty)source).getValue();
    }
}
