/*
 * Holds one boolean that is read from a BitBuffer as a single bit and written back the same way,
 * and compares equal only on that bit.
 */
package unnamed;

/**
 * SFBool value: one bit.
 */
public class FieldType1Value extends ValueNode {
    private final boolean value;

    public FieldType1Value(BitBuffer bb) {
        value = bb.readBit();
    }

    public boolean getValue() {
        return value;
    }

    public void write(BitBuffer bb) {
        bb.writeBit(value);
    }

    public boolean equals(Object other) {
        return other instanceof FieldType1Value && ((FieldType1Value)other).value == value;
    }
}
