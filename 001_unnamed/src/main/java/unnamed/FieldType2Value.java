package unnamed;

import java.util.Arrays;

/**
 * A single Buffer value (field type 2): a 5-bit width, the byte count in that width, the bytes.
 */
public class FieldType2Value extends ValueNode {
    private final byte[] value;

    public FieldType2Value(final BitBuffer bb) {
        value = new byte[bb.readBits(bb.readBits(5))];
        bb.readBytes(value, 0, value.length);
    }

    public void write(final BitBuffer bb) {
        final int width = 32 - Integer.numberOfLeadingZeros(value.length);
        bb.writeBits(width, 5);
        bb.writeBits(value.length, width);
        bb.writeBytes(value, 0, value.length);
    }

    public boolean equals(final Object o) {
        return o instanceof FieldType2Value && Arrays.equals(value, ((FieldType2Value) o).value);
    }
}
