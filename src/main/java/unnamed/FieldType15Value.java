package unnamed;

/**
 * SFVec3f value: three floats.
 */
public class FieldType15Value extends FloatArrayValue {
    public FieldType15Value(BitBuffer bb) {
        super(bb, 3);
    }
}
