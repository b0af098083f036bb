package unnamed;

/**
 * SFVec2f value: two floats.
 */
public class FieldType14Value extends FloatArrayValue {
    public FieldType14Value(BitBuffer bb) {
        super(bb, 2);
    }
}
