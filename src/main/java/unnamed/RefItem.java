package unnamed;

/**
 * RefItem — a widget that holds a reference to a TimedNode.
 * Loads the node from a data blob (only if non-null).
 */
public final class RefItem extends Widget {
    private TimedNode target;

    /** Constructs a ref item from a TimedNode. */
    public RefItem(TimedNode timedNode, int state, int parentPort, int depth, String name) {
        super(timedNode, state, parentPort, depth, name);
    }

    /** Loads the node from a data blob if non-null; the result is not stored. */
    public void load(SlotValue data) {
        if (data != null) {
            // target therefore changes only through setTarget.
            super.loadNode((TreeNode) data);
        }
    }

    /**
     * Returns null until setTarget has been called.
     */
    public TimedNode getTarget() { return this.target; }

    @Override
    public void copyFrom(Visitor source) {
    }

    public void setTarget(TimedNode newValue) {
        this.target = newValue;
    }
}
