package unnamed;

import java.util.Arrays;

/**
 * A single Rotation value (field type 9): four floats: axis x, y, z and angle, each as 32 IEEE bits.
 */
public class FieldType9Value extends ValueNode {
    private final float[] value = new float[4];

    public FieldType9Value(final BitBuffer bb) {
        for (int i = 0; i < value.length; i++) {
            value[i] = bb.readFloat();
        }
    }

    public void write(final BitBuffer bb) {
        for (int i = 0; i < value.length; i++) {
            bb.writeFloat(value[i]);
        }
    }

    public boolean equals(final Object o) {
        return o instanceof FieldType9Value && Arrays.equals(value, ((FieldType9Value) o).value);
    }
}
