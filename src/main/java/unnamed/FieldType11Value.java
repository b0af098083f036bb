package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * SFString value: a 5-bit width, the byte count in that width, then the UTF-8 bytes.
 */
public class FieldType11Value extends ValueNode {
    private int width;
    private final byte[] value;

    public FieldType11Value(BitBuffer bb) {
        width = bb.readBits(5);
        value = readBytes(bb, width);
    }

    public String getValue() {
        return new String(value, StandardCharsets.UTF_8);
    }

    public void write(BitBuffer bb) {
        bb.writeBits(width, 5);
        writeBytes(bb, value, width);
    }

    public boolean equals(Object other) {
        return other instanceof FieldType11Value && Arrays.equals(((FieldType11Value)other).value, value);
    }
}
