package unnamed;

/**
 * The temporal layout a BlockGroup belongs to.
 */
public interface LayoutContext {
    void markDirty();
}
