package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * A single String value (field type 11): a 5-bit width, the byte count in that width, the UTF-8
 * bytes.
 */
public class FieldType11Value extends ValueNode {
    private final String value;

    public FieldType11Value(final BitBuffer bb) {
        final byte[] bytes = new byte[bb.readBits(bb.readBits(5))];
        bb.readBytes(bytes, 0, bytes.length);
        value = new String(bytes, StandardCharsets.UTF_8);
    }

    public void write(final BitBuffer bb) {
        final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        final int width = 32 - Integer.numberOfLeadingZeros(bytes.length);
        bb.writeBits(width, 5);
        bb.writeBits(bytes.length, width);
        bb.writeBytes(bytes, 0, bytes.length);
    }

    public boolean equals(final Object o) {
        return o instanceof FieldType11Value && value.equals(((FieldType11Value) o).value);
    }
}
