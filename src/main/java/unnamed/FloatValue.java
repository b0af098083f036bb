/*
 * Wraps one float as an immutable element of float lists.
 */
package unnamed;

/**
 * List element.
 */
public final class FloatValue {
    private final float value;

    public FloatValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
