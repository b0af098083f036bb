/*
 * Reads and writes an SFTime as the raw bits of a double, split into two 32-bit halves with the
 * high half first. Equality is by Double.compare.
 */
package unnamed;

/**
 * SFTime value: 64-bit IEEE double, high word first.
 */
public class FieldType12Value extends ValueNode {
    private final double value;

    public FieldType12Value(BitBuffer bb) {
        // The masks stop sign extension: a half such as 0x80000000 comes back from readBits as a
        // negative int, and unmasked it would fill the upper 32 bits with ones.
        long high = bb.readBits(32) & 0xFFFFFFFFL;
        long low = bb.readBits(32) & 0xFFFFFFFFL;
        value = Double.longBitsToDouble((high << 32) | low);
    }

    public double getValue() {
        return value;
    }

    public void write(BitBuffer bb) {
        long bits = Double.doubleToLongBits(value);
        bb.writeBits((int)(bits >>> 32), 32);
        bb.writeBits((int)bits, 32);
    }

    public boolean equals(Object other) {
        // Double.compare treats NaN as equal to NaN and keeps 0.0 and -0.0 apart.
        return other instanceof FieldType12Value && Double.compare(((FieldType12Value)other).value, value) == 0;
    }
}
