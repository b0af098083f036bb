package unnamed;

/**
 * A single Int32 value (field type 7): 32 bits.
 */
public class FieldType7Value extends ValueNode {
    private final int value;

    public FieldType7Value(final BitBuffer bb) {
        value = bb.readBits(32);
    }

    public void write(final BitBuffer bb) {
        bb.writeBits(value, 32);
    }

    public boolean equals(final Object o) {
        return o instanceof FieldType7Value && value == ((FieldType7Value) o).value;
    }
}
