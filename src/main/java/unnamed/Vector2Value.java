package unnamed;

import java.util.Arrays;

/**
 * List element of 2 floats; the first 2 entries of the given array are kept.
 */
public final class Vector2Value {
    private final float[] value;

    public Vector2Value(float[] value) {
        this.value = Arrays.copyOf(value, 2);
    }

    public float[] getValue() {
        return value;
    }
}
