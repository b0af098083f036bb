package unnamed;

/**
 * A temporal child whose duration a Block lays out.
 */
public interface Source {
    void addListener(Block block);
}
