package unnamed;

/**
 * A single Bool value (field type 1): one bit.
 */
public class FieldType1Value extends ValueNode {
    private final boolean value;

    public FieldType1Value(final BitBuffer bb) {
        value = bb.readBit();
    }

    public void write(final BitBuffer bb) {
        bb.writeBit(value);
    }

    public boolean equals(final Object o) {
        return o instanceof FieldType1Value && value == ((FieldType1Value) o).value;
    }
}
