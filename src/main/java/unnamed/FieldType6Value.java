/*
 * Reads an image as a 12-bit width, a 12-bit height and a 2-bit component field, then one 8-bit
 * sample per component of each pixel, and writes the same layout back.
 */
package unnamed;

import java.util.Arrays;

/**
 * SFImage value: 12-bit width, 12-bit height, 2-bit component count less one, then one byte per component.
 */
public class FieldType6Value extends ValueNode {
    private final int width;
    private final int height;
    private final int components;
    private final byte[] pixels;

    public FieldType6Value(BitBuffer bb) {
        width = bb.readBits(12);
        height = bb.readBits(12);
        components = bb.readBits(2);
        // The 2-bit field is the count less one, so 0..3 means 1..4 bytes a pixel; for example, 4
        // x 2 with field 2 gives 4*2*3 = 24 bytes.
        pixels = new byte[width * height * (components + 1)];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte)bb.readBits(8);
        }
    }

    public void write(BitBuffer bb) {
        bb.writeBits(width, 12);
        bb.writeBits(height, 12);
        bb.writeBits(components, 2);
        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0xFF turns the signed byte back into 0..255, so a negative byte is
            // written as its original 8 bits.
            bb.writeBits(pixels[i] & 0xFF, 8);
        }
    }

    public boolean equals(Object other) {
        if (!(other instanceof FieldType6Value)) {
            return false;
        }
        FieldType6Value image = (FieldType6Value)other;
        return image.width == width && image.height == height && image.components == components && Arrays.equals(image.pixels, pixels);
    }
}
