/*
 * Holds a list of three-float elements built by Vector3Value. setElements, load from an ArrayNode
 * of FieldType15Value items, and copyFrom each replace the whole array.
 */
package unnamed;

/**
 * MFVec3f field.
 */
public class Vector3ListProperty extends Component implements MultiValue {
    /**
     * Starts as an empty array, not null.
     */
    private Vector3Value[] elements = new Vector3Value[0];

    public Vector3ListProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public Vector3Value[] getElements() {
        return elements;
    }

    public void setElements(float[][] values) {
        elements = new Vector3Value[values.length];
        for (int i = 0; i < values.length; i++) {
            elements[i] = new Vector3Value(values[i]);
        }
    }

    /**
     * A null node keeps the current elements; otherwise every item must be a FieldType15Value or
     * the cast throws.
     */
    public void load(SlotValue node) {
        if (node != null) {
            ArrayNode list = (ArrayNode)node;
            elements = new Vector3Value[list.getCount()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = new Vector3Value(((FieldType15Value)list.getValue(i)).getValue());
            }
        }
    }

    /**
     * Takes the source's array itself, so both properties then share the same element objects.
     */
    public void copyFrom(Visitor source) {
        elements = ((Vector3ListProperty)source).getElements();
    }
}
