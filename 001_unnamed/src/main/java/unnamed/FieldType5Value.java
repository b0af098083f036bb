package unnamed;

import java.util.Arrays;

/**
 * A single Float value (field type 5): one float, each as 32 IEEE bits.
 */
public class FieldType5Value extends ValueNode {
    private final float[] value = new float[1];

    public FieldType5Value(final BitBuffer bb) {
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
        return o instanceof FieldType5Value && Arrays.equals(value, ((FieldType5Value) o).value);
    }
}
