/*
 * Holds one two-float value. load and copyFrom both go through setValue, which always stores a
 * fresh two-entry copy.
 */
package unnamed;

import java.util.Arrays;

/**
 * SFVec2f field: 2 floats. setValue keeps the first 2 entries of a longer array.
 */
public class Vector2Property extends Component {
    /**
     * Defaults to {0, 0}.
     */
    private float[] value = new float[2];

    public Vector2Property(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public float[] getValue() {
        return value;
    }

    /**
     * Arrays.copyOf truncates or zero-pads: {1, 2, 3} becomes {1, 2}, and {5} becomes {5, 0}.
     */
    public void setValue(float[] value) {
        this.value = Arrays.copyOf(value, 2);
    }

    public void load(SlotValue node) {
        if (node != null) {
            setValue(((FieldType14Value)node).getValue());
        }
    }

    /**
     * Goes through setValue, so the two properties never share one array.
     */
    public void copyFrom(Visitor source) {
        setValue(((Vector2Property)source).getValue());
    }
}
