/*
 * An immutable wrapper around one string, used as an MFString element.
 */
package unnamed;

/**
 * List element.
 */
public final class StringValue {
    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
