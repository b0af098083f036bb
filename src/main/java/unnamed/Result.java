package unnamed;

/**
 * The media object made for an object descriptor id.
 */
public interface Result {
}
