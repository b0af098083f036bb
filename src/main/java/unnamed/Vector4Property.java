/*
 * Holds one four-float value. load and copyFrom both go through setValue, which always stores a
 * fresh four-entry copy.
 */
package unnamed;

import java.util.Arrays;

/**
 * SFRotation field: 4 floats. setValue keeps the first 4 entries of a longer array.
 */
public class Vector4Property extends Component {
    /**
     * Defaults to {0, 0, 0, 0}.
     */
    private float[] value = new float[4];

    public Vector4Property(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public float[] getValue() {
        return value;
    }

    /**
     * Arrays.copyOf truncates or zero-pads: {1, 2, 3, 4, 5} becomes {1, 2, 3, 4}, and {5} becomes
     * {5, 0, 0, 0}.
     */
    public void setValue(float[] value) {
        this.value = Arrays.copyOf(value, 4);
    }

    public void load(SlotValue node) {
        if (node != null) {
            setValue(((FieldType9Value)node).getValue());
        }
    }

    /**
     * Goes through setValue, so the two properties never share one array.
     */
    public void copyFrom(Visitor source) {
        setValue(((Vector4Property)source).getValue());
    }
}
