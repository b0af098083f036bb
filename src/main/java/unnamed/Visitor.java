package unnamed;

/**
 * A value source that a field copies from.
 */
public interface Visitor {
}
