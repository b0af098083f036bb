/*
 * Holds one three-float value. load and copyFrom both go through setValue, which always stores a
 * fresh three-entry copy.
 */
package unnamed;

import java.util.Arrays;

/**
 * SFVec3f field: 3 floats. setValue keeps the first 3 entries of a longer array.
 */
public class Vector3Property extends Component {
    /**
     * Defaults to {0, 0, 0}.
     */
    private float[] value = new float[3];

    public Vector3Property(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public float[] getValue() {
        return value;
    }

    /**
     * Arrays.copyOf truncates or zero-pads: {1, 2, 3, 4} becomes {1, 2, 3}, and {5} becomes {5, 0,
     * 0}.
     */
    public void setValue(float[] value) {
        this.value = Arrays.copyOf(value, 3);
    }

    public void load(SlotValue node) {
        if (node != null) {
            setValue(((FieldType15Value)node).getValue());
        }
    }

    /**
     * Goes through setValue, so the two properties never share one array.
     */
    public void copyFrom(Visitor source) {
        setValue(((Vector3Property)source).getValue());
    }
}
