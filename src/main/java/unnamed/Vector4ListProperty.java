/*
 * Holds a list of four-float elements built by Vector4Value. setElements, load from an ArrayNode
 * of FieldType9Value items, and copyFrom each replace the whole array.
 */
package unnamed;

/**
 * MFRotation field.
 */
public class Vector4ListProperty extends Component implements MultiValue {
    /**
     * Starts as an empty array, not null.
     */
    private Vector4Value[] elements = new Vector4Value[0];

    public Vector4ListProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public Vector4Value[] getElements() {
        return elements;
    }

    public void setElements(float[][] values) {
        elements = new Vector4Value[values.length];
        for (int i = 0; i < values.length; i++) {
            elements[i] = new Vector4Value(values[i]);
        }
    }

    /**
     * A null node keeps the current elements; otherwise every item must be a FieldType9Value or
     * the cast throws.
     */
    public void load(SlotValue node) {
        if (node != null) {
            ArrayNode list = (ArrayNode)node;
            elements = new Vector4Value[list.getCount()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = new Vector4Value(((FieldType9Value)list.getValue(i)).getValue());
            }
        }
    }

    /**
     * Takes the source's array itself, so both properties then share the same element objects.
     */
    public void copyFrom(Visitor source) {
        elements = ((Vector4ListProperty)source).getElements();
    }
}
