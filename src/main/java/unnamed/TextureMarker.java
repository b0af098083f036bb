package unnamed;

/**
 * Marker interface for texture elements.
 */
public interface TextureMarker {
}
