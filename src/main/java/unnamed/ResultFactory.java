/*
 * Makes the media object for an object descriptor id, and may throw any exception.
 */
package unnamed;

public interface ResultFactory {
    Result create(int odId) throws Exception;
}
