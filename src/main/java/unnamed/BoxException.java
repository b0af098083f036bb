package unnamed;

/** A descriptor whose bytes do not fit its tag or size. */
public class BoxException extends Exception {
}
