/*
 * Holds a list of two-float elements built by Vector2Value. setElements, load from an ArrayNode of
 * FieldType14Value items, and copyFrom each replace the whole array.
 */
package unnamed;

/**
 * MFVec2f field.
 */
public class Vector2ListProperty extends Component implements MultiValue {
    /**
     * Starts as an empty array, not null.
     */
    private Vector2Value[] elements = new Vector2Value[0];

    public Vector2ListProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public Vector2Value[] getElements() {
        return elements;
    }

    public void setElements(float[][] values) {
        elements = new Vector2Value[values.length];
        for (int i = 0; i < values.length; i++) {
            elements[i] = new Vector2Value(values[i]);
        }
    }

    /**
     * A null node keeps the current elements; otherwise every item must be a FieldType14Value or
     * the cast throws.
     */
    public void load(SlotValue node) {
        if (node != null) {
            ArrayNode list = (ArrayNode)node;
            elements = new Vector2Value[list.getCount()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = new Vector2Value(((FieldType14Value)list.getValue(i)).getValue());
            }
        }
    }

    /**
     * Takes the source's array itself, so both properties then share the same element objects.
     */
    public void copyFrom(Visitor source) {
        elements = ((Vector2ListProperty)source).getElements();
    }
}
