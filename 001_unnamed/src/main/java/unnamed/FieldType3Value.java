package unnamed;

import java.util.Arrays;

/**
 * A single Color value (field type 3): three floats: red, green, blue, each as 32 IEEE bits.
 */
public class FieldType3Value extends ValueNode {
    private final float[] value = new float[3];

    public FieldType3Value(final BitBuffer bb) {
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
        return o instanceof FieldType3Value && Arrays.equals(value, ((FieldType3Value) o).value);
    }
}
