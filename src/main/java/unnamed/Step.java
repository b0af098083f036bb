package unnamed;

/**
 * One url entry.
 */
public interface Step {
    IndexInfo getIndex();
}
