/*
 * Holds a single int that is set directly, read from a FieldType7Value by load, or copied from
 * another IntProperty.
 */
package unnamed;

/**
 * SFInt32 field.
 */
public class IntProperty extends Component {
    private int value;

    public IntProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void load(SlotValue node) {
        // A null node keeps the value unchanged, and that value is 0 if it was never set.
        if (node != null) {
            value = ((FieldType7Value)node).getValue();
        }
    }

    public void copyFrom(Visitor source) {
        value = ((IntProperty)source).getValue();
    }
}
