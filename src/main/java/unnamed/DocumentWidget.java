package unnamed;

/**
 * Marks the field that holds a whole scene.
 */
public interface DocumentWidget {
}
