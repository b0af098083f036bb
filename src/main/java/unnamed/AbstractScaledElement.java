package unnamed;

/**
 * An element placed in its media element's coordinates (hotspots).
 */
public abstract class AbstractScaledElement extends XmtoNode {
}
