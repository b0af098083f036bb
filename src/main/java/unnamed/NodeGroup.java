package unnamed;

/**
 * A time container (par or seq): its children are timed within its own
 * intervals and are placed in the scene as if they were children of its parent.
 */
public abstract class NodeGroup extends TimingElement {
}
