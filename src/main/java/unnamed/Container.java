package unnamed;

/**
 * Field holding a list of nodes.
 */
public abstract class Container extends Widget {
    public Container(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    /**
     * Tells the node's listener that the list changed.
     */
    public void refresh() {
        if (owner != null && owner.listener != null) {
            owner.listener.onNodeDirty(owner);
        }
    }
}
