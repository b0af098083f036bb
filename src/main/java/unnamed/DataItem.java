package unnamed;

/**
 * DataItem — a widget that holds a reference to a Source component.
 * Loads the target Source from a data blob.
 */
public final class DataItem extends Widget {
    private Source target;

    /** Constructs a data item from a Container. */
    public DataItem(Container self) {
        super(self);
    }

    /** Loads the target source from a data blob. */
    public void load(SlotValue data) {
        // The loaded node must be a Source, or the cast throws.
        this.target = (Source) super.loadNode((TreeNode) data);
    }

    public TimedNode getTarget() { return (TimedNode) this.target; }

    @Override
    public void copyFrom(Visitor source) {
    }

    /**
     * The stored object has to be both a TimedNode and a Source for both accessors to work.
     */
    public void setTarget(TimedNode newValue) {
        this.target = (Source) newValue;
    }
}
