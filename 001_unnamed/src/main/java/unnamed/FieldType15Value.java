package unnamed;

import java.util.Arrays;

/**
 * A single Vec3f value (field type 15): three floats, each as 32 IEEE bits.
 */
public class FieldType15Value extends ValueNode {
    private final float[] value = new float[3];

    public FieldType15Value(final BitBuffer bb) {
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
        return o instanceof FieldType15Value && Arrays.equals(value, ((FieldType15Value) o).value);
    }
}
