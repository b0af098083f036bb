package unnamed;

/**
 * A single Time value (field type 12): a double as 64 IEEE bits, high word first.
 */
public class FieldType12Value extends ValueNode {
    private final double value;

    public FieldType12Value(final BitBuffer bb) {
        value = bb.readDouble();
    }

    public void write(final BitBuffer bb) {
        bb.writeDouble(value);
    }

    public boolean equals(final Object o) {
        return o instanceof FieldType12Value
            && Double.doubleToLongBits(value) == Double.doubleToLongBits(((FieldType12Value) o).value);
    }
}
