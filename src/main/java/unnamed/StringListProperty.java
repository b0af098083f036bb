/*
 * Holds an MFString value as StringValue wrappers, filled from plain strings, from a decoded list,
 * or from another field.
 */
package unnamed;

/**
 * MFString field.
 */
public class StringListProperty extends Component implements MultiValue {
    private StringValue[] elements = new StringValue[0];

    public StringListProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public StringValue[] getElements() {
        return elements;
    }

    public void setElements(String[] values) {
        elements = new StringValue[values.length];
        for (int i = 0; i < values.length; i++) {
            elements[i] = new StringValue(values[i]);
        }
    }

    public void load(SlotValue node) {
        // A null node leaves the current elements unchanged.
        if (node != null) {
            ArrayNode list = (ArrayNode)node;
            elements = new StringValue[list.getCount()];
            for (int i = 0; i < elements.length; i++) {
                // Each list entry must be a FieldType11Value; any other kind fails the cast.
                elements[i] = new StringValue(((FieldType11Value)list.getValue(i)).getValue());
            }
        }
    }

    public void copyFrom(Visitor source) {
        // Shares the source's array itself rather than a copy of it.
        elements = ((StringListProperty)source).getElements();
    }
}
