/*
 * Keeps a list of three-float colour elements; it is filled from float arrays, loaded from a
 * decoded list node of colour values, or taken from another property's list.
 */
package unnamed;

/**
 * MFColor field.
 */
public class Float3ListProperty extends Component implements MultiValue {
    private Float3Value[] elements = new Float3Value[0];

    public Float3ListProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public Float3Value[] getElements() {
        return elements;
    }

    public void setElements(float[][] values) {
        elements = new Float3Value[values.length];
        for (int i = 0; i < values.length; i++) {
            elements[i] = new Float3Value(values[i]);
        }
    }

    /**
     * A null node leaves the current elements as they are.
     */
    public void load(SlotValue node) {
        if (node != null) {
            ArrayNode list = (ArrayNode)node;
            elements = new Float3Value[list.getCount()];
            for (int i = 0; i < elements.length; i++) {
                // Each entry is cast to FieldType3Value, so a list that holds any other value type
                // throws ClassCastException.
                elements[i] = new Float3Value(colorOf((FieldType3Value)list.getValue(i)));
            }
        }
    }

    private static float[] colorOf(FieldType3Value color) {
        return new float[] {color.red(), color.green(), color.blue()};
    }

    public void copyFrom(Visitor source) {
        // Shares the source's array instead of copying it, so both properties then refer to the
        // same elements.
        elements = ((Float3ListProperty)source).getElements();
    }
}
