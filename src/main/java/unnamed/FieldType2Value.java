package unnamed;

import java.util.Arrays;

/**
 * Byte list value: a 5-bit width, the count in that width, then the bytes.
 */
public class FieldType2Value extends ValueNode {
    private int width;
    private final byte[] value;

    public FieldType2Value(BitBuffer bb) {
        width = bb.readBits(5);
        value = readBytes(bb, width);
    }

    public void write(BitBuffer bb) {
        bb.writeBits(width, 5);
        writeBytes(bb, value, width);
    }

    public boolean equals(Object other) {
        return other instanceof FieldType2Value && Arrays.equals(((FieldType2Value)other).value, value);
    }
}
