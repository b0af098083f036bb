package unnamed;

/**
 * Marks a field whose change touches a whole subtree.
 */
public interface GroupWidget {
}
