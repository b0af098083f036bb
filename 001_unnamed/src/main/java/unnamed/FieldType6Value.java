package unnamed;

import java.util.Arrays;

/**
 * A single Image value (field type 6): width and height in 12 bits each, the component count
 * less one in 2 bits, then width * height * components bytes.
 */
public class FieldType6Value extends ValueNode {
    private final int width;
    private final int height;
    private final int components;
    private final byte[] pixels;

    public FieldType6Value(final BitBuffer bb) {
        width = bb.readBits(12);
        height = bb.readBits(12);
        components = bb.readBits(2) + 1;
        pixels = new byte[width * height * components];
        bb.readBytes(pixels, 0, pixels.length);
    }

    public void write(final BitBuffer bb) {
        bb.writeBits(width, 12);
        bb.writeBits(height, 12);
        bb.writeBits(components - 1, 2);
        bb.writeBytes(pixels, 0, pixels.length);
    }

    public boolean equals(final Object o) {
        return o instanceof FieldType6Value && width == ((FieldType6Value) o).width && height == ((FieldType6Value) o).height
            && components == ((FieldType6Value) o).components && Arrays.equals(pixels, ((FieldType6Value) o).pixels);
    }
}
