/*
 * Immutable holder of one int, used as a list element.
 */
package unnamed;

/**
 * List element.
 */
public final class IntValue {
    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
