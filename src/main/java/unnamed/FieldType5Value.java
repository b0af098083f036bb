/*
 * Wraps one float that is read from a BitBuffer and written back the same way.
 */
package unnamed;

/**
 * SFFloat value: 32-bit IEEE float.
 */
public class FieldType5Value extends ValueNode {
    private final float value;

    public FieldType5Value(BitBuffer bb) {
        value = bb.readFloat();
    }

    public float getValue() {
        return value;
    }

    public void write(BitBuffer bb) {
        bb.writeFloat(value);
    }

    public boolean equals(Object other) {
        // Float.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        return other instanceof FieldType5Value && Float.compare(((FieldType5Value)other).value, value) == 0;
    }
}
