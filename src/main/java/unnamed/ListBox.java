package unnamed;

import java.util.Vector;

/**
 * ListBox — a container that holds a dynamic list of ListEntry children.
 * Creates child elements from the data blob, supports insert at index, at front and append.
 */
public final class ListBox extends Container {
    private final Vector items;

    /** Constructs a list box from a TimedNode. */
    public ListBox(TimedNode timedNode, int state, int parentPort, int depth, String name) {
        super(timedNode, state, parentPort, depth, name);
        this.items = new Vector();
    }

    /** Creates a child component from the data blob. */
    public Component createElement(Data data) {
        Node node = (Node) data;
        // Unlike load, this does not add the created entry to items.
        ListEntry item = new ListEntry(this);
        item.load(node);
        return item;
    }

    /** Removes a child component from the list. */
    public void removeItem(Widget widget) {
        // Removes only the first matching entry. A widget that is not in the list is ignored.
        this.items.removeElement(widget);
    }

    /** Loads children from a data list. */
    public void load(Data data) {
        DataList dataList = (DataList) data;
        // Load replaces the whole list. Null data leaves it empty.
        this.items.removeAllElements();
        if (dataList != null) {
            int count = dataList.size();
            for (int i = 0; i < count; i++) {
                Node childData = (Node) dataList.get(i);
                ListEntry item = new ListEntry(this);
                item.load(childData);
                this.items.addElement(item);
            }
        }
    }

    public Vector getItems() { return this.items; }

    /** Inserts a child at the given mode/index. */
    public void insertItem(int mode, int index, ListEntry item) {
        switch (mode) {
            case 0: // insert at index
                // An index above size or below 0 makes Vector throw before the refresh.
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
        refresh();
    }

    @Override
    public void copyFrom(Visitor source) {
    }
}
