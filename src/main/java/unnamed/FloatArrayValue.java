/*
 * Serves as the base for values made of a fixed number of floats, read in order from a BitBuffer
 * and written back the same way; each subclass passes its count.
 */
package unnamed;

import java.util.Arrays;

/**
 * A field value of a fixed number of floats (SFVec2f, SFVec3f, SFRotation).
 */
public abstract class FloatArrayValue extends ValueNode {
    private final float[] value;

    protected FloatArrayValue(BitBuffer bb, int count) {
        value = new float[count];
        for (int i = 0; i < value.length; i++) {
            value[i] = bb.readFloat();
        }
    }

    /**
     * Returns the internal array, so any change the caller makes alters this value.
     */
    public float[] getValue() {
        return value;
    }

    public void write(BitBuffer bb) {
        for (int i = 0; i < value.length; i++) {
            bb.writeFloat(value[i]);
        }
    }

    public boolean equals(Object other) {
        // Requiring the same runtime class keeps two different subclasses apart even when they
        // hold the same floats.
        return other != null && other.getClass() == getClass() && Arrays.equals(((FloatArrayValue)other).value, value);
    }
}
