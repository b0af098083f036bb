/*
 * Holds one float, which is set directly, loaded from a decoded float value or copied from another
 * FloatProperty.
 */
package unnamed;

/**
 * SFFloat field.
 */
public class FloatProperty extends Component {
    private float value;

    public FloatProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void load(SlotValue node) {
        // A null node leaves the value unchanged, so it stays 0 until it is first set.
        if (node != null) {
            value = ((FieldType5Value)node).getValue();
        }
    }

    public void copyFrom(Visitor source) {
        value = ((FloatProperty)source).getValue();
    }
}
