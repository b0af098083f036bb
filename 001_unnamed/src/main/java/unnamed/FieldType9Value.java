package unnamed;

import java.util.Arrays;

/**
 * SFRotation value: four floats.
 */
public class FieldType9Value extends ValueNode {
    private final float[] value = new float[4];

    public FieldType9Value(BitBuffer bb) {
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
        return other instanceof FieldType9Value && Arrays.equals(((FieldType9Value)other).value, value);
    }
}
