package unnamed;

import java.util.Arrays;

/**
 * List element of 3 floats; the first 3 entries of the given array are kept.
 */
public final class Vector3Value {
    private final float[] value;

    public Vector3Value(float[] value) {
        this.value = Arrays.copyOf(value, 3);
    }

    public float[] getValue() {
        return value;
    }
}
