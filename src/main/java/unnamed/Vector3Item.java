package unnamed;

/**
 * Vector3Item — a component that stores a 3-component float vector.
 * Loads from a FieldType3Value (colour) blob, implements Vector3Source for vector access.
 */
public final class Vector3Item extends Component implements Vector3Source {
    private final float[] vector;

    /** Constructs a vector3 item with 3 float components. */
    public Vector3Item(TimedNode timedNode, int state, int parentPort, int depth, String name) {
        super(timedNode, state, parentPort, depth, name);
        // Fixed three-slot array. Every setter copies into it, so the reference from getVector
        // never changes.
        this.vector = new float[3];
    }

    /** Constructs a vector3 item from a TimedNode with initial values. */
    public Vector3Item(TimedNode timedNode, int state, int parentPort, int depth, String name, float[] values) {
        super(timedNode, state, parentPort, depth, name);
        this.vector = new float[3];
        this.setVector(values);
    }

    /** Loads the vector from a FieldType3Value (colour) blob. */
    public void load(SlotValue data) {
        // Null data keeps the current components.
        if (data != null) {
            FieldType3Value color = (FieldType3Value) data;
            this.vector[0] = color.red();
            this.vector[1] = color.green();
            this.vector[2] = color.blue();
        }
    }

    /**
     * Returns the live array, so callers that write into it change this item.
     */
    public float[] getVector() { return this.vector; }

    public void setVector(float x, float y, float z) {
        this.vector[0] = x;
        this.vector[1] = y;
        this.vector[2] = z;
    }

    /** Stores a float[3] vector value. */
    public void setVector(float[] value) {
        // Reads only the first three entries. A shorter array throws.
        this.vector[0] = value[0];
        this.vector[1] = value[1];
        this.vector[2] = value[2];
    }

    public void copyFrom(Visitor source) {
        // The source must implement Vector3Source. Its values are copied, not its array reference.
        this.setVector(((Vector3Source) source).getVector());
    }
}
