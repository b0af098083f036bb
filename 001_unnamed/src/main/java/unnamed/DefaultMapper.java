package unnamed;

/**
 * Adds nothing to SingleFile; all of its behaviour is inherited.
 */
public class DefaultMapper extends SingleFile {
}
