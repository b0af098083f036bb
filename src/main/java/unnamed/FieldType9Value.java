package unnamed;

/**
 * SFRotation value: four floats.
 */
public class FieldType9Value extends FloatArrayValue {
    public FieldType9Value(BitBuffer bb) {
        super(bb, 4);
    }
}
