/*
 * Holds one boolean field value of a scene node; load takes it from a parsed field value and
 * copyFrom from another BooleanProperty.
 */
package unnamed;

/**
 * SFBool field.
 */
public class BooleanProperty extends Component {
    private boolean value;

    public BooleanProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * A null node leaves the current value unchanged rather than resetting it to false.
     */
    public void load(SlotValue node) {
        if (node != null) {
            value = ((FieldType1Value)node).getValue();
        }
    }

    public void copyFrom(Visitor source) {
        value = ((BooleanProperty)source).getValue();
    }
}
