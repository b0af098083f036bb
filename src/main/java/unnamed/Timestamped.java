package unnamed;

/**
 * Timestamped — interface for objects that carry a timestamp.
 */
public interface Timestamped {
    /** Returns the timestamp value. */
    long getTimestamp();
}
