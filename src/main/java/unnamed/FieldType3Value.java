/*
 * Reads three floats in order from a BitBuffer into a fixed array, exposes them by index as red,
 * green and blue, and writes them back in the same order.
 */
package unnamed;

import java.util.Arrays;

/**
 * SFColor value: three floats.
 */
public class FieldType3Value extends ValueNode {
    private final float[] value = new float[3];

    public FieldType3Value(BitBuffer bb) {
        for (int i = 0; i < value.length; i++) {
            value[i] = bb.readFloat();
        }
    }

    public float red() {
        return value[0];
    }

    public float green() {
        return value[1];
    }

    public float blue() {
        return value[2];
    }

    public void write(BitBuffer bb) {
        for (int i = 0; i < value.length; i++) {
            bb.writeFloat(value[i]);
        }
    }

    public boolean equals(Object other) {
        // Arrays.equals compares the floats as Float.equals does, so NaN matches NaN but 0.0 does
        // not match -0.0.
        return other instanceof FieldType3Value && Arrays.equals(((FieldType3Value)other).value, value);
    }
}
