package unnamed;

import java.util.Arrays;

/**
 * SFVec3f value: three floats.
 */
public class FieldType15Value extends ValueNode {
    private final float[] value = new float[3];

    public FieldType15Value(BitBuffer bb) {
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
        return other instanceof FieldType15Value && Arrays.equals(((FieldType15Value)other).value, value);
    }
}
