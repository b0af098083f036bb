package unnamed;

import java.util.Arrays;

/**
 * A single Vec2f value (field type 14): two floats, each as 32 IEEE bits.
 */
public class FieldType14Value extends ValueNode {
    private final float[] value = new float[2];

    public FieldType14Value(final BitBuffer bb) {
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
        return o instanceof FieldType14Value && Arrays.equals(value, ((FieldType14Value) o).value);
    }
}
