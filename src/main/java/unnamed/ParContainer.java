package unnamed;

/**
 * The par time container: its children play in parallel.
 */
public class ParContainer extends NodeGroup implements Tag {
}
