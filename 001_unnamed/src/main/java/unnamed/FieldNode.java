package unnamed;

/**
 * The base of the timed media elements.
 */
public abstract class FieldNode extends TimingElement {
}
