package unnamed;

/**
 * TrackItem — a widget that holds a reference to a ContainerNode (Background2D) node.
 * Loads from a data blob (only if non-null).
 */
public final class TrackItem extends Widget {
    private ContainerNode target;

    /** Constructs a track item from a TimedNode. */
    public TrackItem(TimedNode timedNode, int state, int parentPort, int depth, String name) {
        super(timedNode, state, parentPort, depth, name);
    }

    /** Loads the target from a data blob if non-null. */
    public void load(SlotValue data) {
        // Null data keeps the previous target.
        if (data != null) {
            // The node must load as an ContainerNode, or the cast throws.
            this.target = (ContainerNode) super.loadNode((TreeNode) data);
        }
    }

    public TimedNode getTarget() { return this.target; }

    @Override
    public void copyFrom(Visitor source) {
    }

    public void setTarget(TimedNode newValue) {
        // The cast means only an ContainerNode is accepted at run time.
        this.target = (ContainerNode) newValue;
    }
}
