/*
 * Keeps an ordered list of ElementEntry items, each built from one tree node. load rebuilds the
 * whole list from an ArrayNode, copyFrom rebuilds it from another provider's items, and insertItem
 * adds one entry and then refreshes. getItemArray hands back the items as an array.
 */
package unnamed;

import java.util.Vector;

public final class ElementList extends Container implements ItemArrayProvider {
	private final Vector items = new Vector();

	public ElementList(TimedNode owner, int id, int slotIndex, int extra, String name) {
		super(owner, id, slotIndex, extra, name);
	}

	/**
	 * Builds an entry owned by this list from one tree node without adding it to the list.
	 */
	public Component createItem(SlotValue node) {
		TreeNode treeNode = (TreeNode)node;
		ElementEntry item = new ElementEntry(this, null);
		item.load((SlotValue)treeNode);
		return item;
	}

	public void load(SlotValue node) {
		ArrayNode arr = (ArrayNode)node;
		// Clearing first makes a reload replace the items; a null array leaves the list empty.
		items.removeAllElements();
		if (arr != null) {
			int count = arr.getCount();
			for (int i = 0; i < count; i++) {
				TreeNode treeNode = (TreeNode)arr.getValue(i);
				ElementEntry item = new ElementEntry(this, null);
				item.load((SlotValue)treeNode);
				items.addElement(item);
			}
		}
	}

	public ElementValue[] getItemArray() {
		ElementValue[] array = new ElementValue[items.size()];
		// copyInto needs every stored item to be an ElementValue.
		items.copyInto(array);
		return array;
	}

	/**
	 * Returns the live Vector, so changes made through it skip refresh.
	 */
	public Vector getItems() {
		return items;
	}

	public void insertItem(int mode, int index, ElementEntry item) {
		// Mode 0 inserts at index, 2 at the front and 3 at the end; any other mode changes nothing
		// and skips refresh.
		switch (mode) {
		case 0:
			items.insertElementAt(item, index);
			break;
		case 2:
			items.insertElementAt(item, 0);
			break;
		case 3:
			items.addElement(item);
			break;
		default:
			return;
		}
		refresh();
	}

	public void copyFrom(Visitor source) {
		items.removeAllElements();
		ElementValue[] sourceItems = ((ItemArrayProvider)source).getItemArray();
		for (int index = 0; index < sourceItems.length; index++) {
			items.addElement(new ElementEntry(this, sourceItems[index].getContent()));
		}
	}
}
