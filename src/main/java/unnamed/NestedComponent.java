package unnamed;

/**
 * Marks the nodes an ElementNode may hold.
 */
public interface NestedComponent {
}
