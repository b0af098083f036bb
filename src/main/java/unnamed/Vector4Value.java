package unnamed;

import java.util.Arrays;

/**
 * List element of 4 floats; the first 4 entries of the given array are kept.
 */
public final class Vector4Value {
    private final float[] value;

    public Vector4Value(float[] value) {
        this.value = Arrays.copyOf(value, 4);
    }

    public float[] getValue() {
        return value;
    }
}
