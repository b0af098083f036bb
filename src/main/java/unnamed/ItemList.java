package unnamed;

import java.util.Vector;

/**
 * ItemList — a container that holds a dynamic list of DataItem children.
 */
public final class ItemList extends Container {
    private final Vector items;

    /** Constructs an item list from a TimedNode. */
    public ItemList(TimedNode timedNode, int state, int parentPort, int depth, String name) {
        super(timedNode, state, parentPort, depth, name);
        this.items = new Vector();
    }

    /** Creates no child component for this list. */
    public Component createElement(SlotValue data) {
        return null;
    }

    /** Loads children from a data list, wrapping each in a DataItem. */
    public void load(SlotValue data) {
        ArrayNode dataList = (ArrayNode) data;
        // Load replaces the whole list. A null list leaves it empty.
        this.items.removeAllElements();
        if (dataList != null) {
            int count = dataList.getCount();
            for (int i = 0; i < count; i++) {
                // Every entry must be a Node, or the cast throws.
                TreeNode childData = (TreeNode) dataList.getValue(i);
                DataItem item = new DataItem(this);
                item.load(childData);
                this.items.addElement(item);
            }
        }
    }

    public Vector getItems() { return this.items; }

    /** Inserts a DataItem at the given mode/index. */
    public void insertItem(int mode, int index, DataItem item) {
        switch (mode) {
            case 0: // insert at index
                // An index past the end is dropped without a refresh. An index equal to size
                // appends. A negative index makes Vector throw.
                if (index > this.items.size()) return;
                this.items.insertElementAt(item, index);
                break;
            case 2: // insert at front
                this.items.insertElementAt(item, 0);
                break;
            case 3: // append
                this.items.addElement(item);
                break;
            // Any other mode, including 1, returns without a refresh.
            default:
                return;
        }
        // Refresh runs only after an item was actually inserted.
        refresh();
    }

    @Override
    public void copyFrom(Visitor source) {
    }
}
