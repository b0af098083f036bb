package unnamed;

/** A box tree that does not fit its container. */
public class ArchiveException extends Exception {
}
