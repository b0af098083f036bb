/*
 * Holds the entries of a multi-valued field as a Vector; load replaces them with the items of a
 * parsed list, and copyFrom takes a shallow copy of another slot's Vector.
 */
package unnamed;

import java.util.Vector;

/**
 * MFURL field: its items are the url entries (Steps).
 */
public class ChildSlot extends Component implements MultiValue {
    private Vector items = new Vector();

    public ChildSlot(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    public Vector getItems() {
        return items;
    }

    public void load(SlotValue node) {
        if (node != null) {
            ArrayNode list = (ArrayNode)node;
            // Cleared first so that loading twice does not append; a null node keeps the old
            // items.
            items.removeAllElements();
            for (int i = 0; i < list.getCount(); i++) {
                items.addElement(list.getValue(i));
            }
        }
    }

    public void copyFrom(Visitor source) {
        items = (Vector)((ChildSlot)source).getItems().clone();
    }
}
