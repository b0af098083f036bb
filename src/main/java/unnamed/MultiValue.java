package unnamed;

/**
 * Marks a field that holds several values.
 */
public interface MultiValue {
}
