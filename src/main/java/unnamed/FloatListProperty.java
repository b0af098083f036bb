/*
 * Keeps a list of float elements; it is set from a float array, loaded from a decoded list node of
 * float values, or taken from another property's list.
 */
package unnamed;

/**
 * MFFloat field.
 */
public class FloatListProperty extends Component implements MultiValue {
    private FloatValue[] elements = new FloatValue[0];

    public FloatListProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public FloatValue[] getElements() {
        return elements;
    }

    public void setElements(float[] values) {
        elements = new FloatValue[values.length];
        for (int i = 0; i < values.length; i++) {
            elements[i] = new FloatValue(values[i]);
        }
    }

    /**
     * A null node leaves the current elements as they are.
     */
    public void load(SlotValue node) {
        if (node != null) {
            ArrayNode list = (ArrayNode)node;
            elements = new FloatValue[list.getCount()];
            for (int i = 0; i < elements.length; i++) {
                // Each entry must be a FieldType5Value, and any other type throws
                // ClassCastException.
                elements[i] = new FloatValue(((FieldType5Value)list.getValue(i)).getValue());
            }
        }
    }

    public void copyFrom(Visitor source) {
        // Shares the source's array instead of copying it.
        elements = ((FloatListProperty)source).getElements();
    }
}
