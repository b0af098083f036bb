package unnamed;

/**
 * Marker grouping node.
 */
public class RegionContainer extends NodeGroup implements ElementMarker {
	
}
