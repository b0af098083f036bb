package unnamed;

import java.util.Arrays;

/**
 * SFVec2f value: two floats.
 */
public class FieldType14Value extends ValueNode {
    private final float[] value = new float[2];

    public FieldType14Value(BitBuffer bb) {
        for (int i = 0; i < value.length; i++) {
            value[i] = bb.readFloat();
        }
    }

    public float[] getValue() {
        return value;
    }

    public void write(BitBuffer bb) {
        for (int i = 0; i < value.length; i++) {
            bb.writeFloat(value[i]);
        }
    }

    public boolean equals(Object other) {
        return other instanceof FieldType14Value && Arrays.equals(((FieldType14Value)other).value, value);
    }
}
