package unnamed;

/**
 * ShapeItem — a widget that holds a reference to a Shape.
 * Loads from a data blob and has a settable target.
 */
public final class ShapeItem extends Widget {
    private Shape target;

    /** Constructs a shape item from a TimedNode. */
    public ShapeItem(TimedNode timedNode, int state, int parentPort, int depth, String name) {
        super(timedNode, state, parentPort, depth, name);
    }

    /** Loads the target from a data blob, invoking loadNode. */
    public void load(Data data) {
        // The node must load as a Shape. Unlike TrackItem, null data still reaches loadNode.
        this.target = (Shape) super.loadNode((Node) data);
    }

    public TimedNode getTarget() { return (TimedNode) this.target; }

    @Override
    public void copyFrom(Visitor source) {
    }

    /**
     * The cast means only a Shape is accepted at run time.
     */
    public void setTarget(TimedNode newValue) {
        this.target = (Shape) newValue;
    }
}
