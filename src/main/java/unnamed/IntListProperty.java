/*
 * Holds a list of ints as an array of IntValue wrappers. setElements builds the array from a plain
 * int array, load builds it from an ArrayNode of FieldType7Value items, and copyFrom takes it from
 * another IntListProperty.
 */
package unnamed;

/**
 * MFInt32 field.
 */
public class IntListProperty extends Component implements MultiValue {
    /**
     * Starts empty, so getElements returns a zero-length array, not null, before any set or load.
     */
    private IntValue[] elements = new IntValue[0];

    public IntListProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public IntValue[] getElements() {
        return elements;
    }

    public void setElements(int[] values) {
        elements = new IntValue[values.length];
        for (int i = 0; i < values.length; i++) {
            elements[i] = new IntValue(values[i]);
        }
    }

    public void load(SlotValue node) {
        if (node != null) {
            // A null node keeps the current elements. Otherwise the node must be an ArrayNode of
            // FieldType7Value items, or the casts throw ClassCastException.
            ArrayNode list = (ArrayNode)node;
            elements = new IntValue[list.getCount()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = new IntValue(((FieldType7Value)list.getValue(i)).getValue());
            }
        }
    }

    public void copyFrom(Visitor source) {
        // Takes the source's array reference itself, so both properties then share one array.
        elements = ((IntListProperty)source).getElements();
    }
}
