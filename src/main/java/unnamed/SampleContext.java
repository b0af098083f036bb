package unnamed;

/**
 * The clock a track's samples are played against.
 */
public interface SampleContext {
    /** The media time now, in milliseconds. */
    long getTime();
}
