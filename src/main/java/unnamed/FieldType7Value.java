/*
 * Holds one int that is read from a BitBuffer as 32 bits and written back the same way; equality
 * compares only that int.
 */
package unnamed;

/**
 * SFInt32 value: 32 bits.
 */
public class FieldType7Value extends ValueNode {
    private final int value;

    public FieldType7Value(BitBuffer bb) {
        value = bb.readBits(32);
    }

    public int getValue() {
        return value;
    }

    public void write(BitBuffer bb) {
        bb.writeBits(value, 32);
    }

    public boolean equals(Object other) {
        return other instanceof FieldType7Value && ((FieldType7Value)other).value == value;
    }
}
