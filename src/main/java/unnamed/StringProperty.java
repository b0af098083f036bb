/*
 * Holds an SFString value that is set directly, loaded from a decoded string value, or copied from
 * another StringProperty.
 */
package unnamed;

/**
 * SFString field.
 */
public class StringProperty extends Component {
    private String value;

    public StringProperty(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void load(SlotValue node) {
        // A null node keeps the current value, which starts as null.
        if (node != null) {
            value = ((FieldType11Value)node).getValue();
        }
    }

    public void copyFrom(Visitor source) {
        value = ((StringProperty)source).getValue();
    }
}
