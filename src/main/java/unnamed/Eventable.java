package unnamed;

/**
 * Marker of a node type (node data type membership).
 */
public interface Eventable {
}
