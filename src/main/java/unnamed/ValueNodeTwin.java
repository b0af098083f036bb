/*
 * A node that collects child nodes in the slot numbered by kind, wrapping them in a DataList and
 * pointing each child back at itself.
 */
package unnamed;

public class ValueNode extends Node {

	private int kind;

	public ValueNode(int mask, Data[] slots, int kind) {
		super(mask, slots);
		this.kind = kind;
	}
	public ValueNode(int mask, Data[] slots, int kind, int index, Context context, java.util.Hashtable table) {
		super(mask, slots, index, context, table);
		this.kind = kind;
	}

	public void link(Node child) {
		// The child joins the list only when the slot is empty or already a DataList, but it takes
		// this node's context and table either way.
		if (slots[kind] == null) {
			slots[kind] = new DataList(child);
		}
		else if (slots[kind] instanceof DataList) {
			((DataList)slots[kind]).add(child);
		}
		int offset = BitUtil.slotOffset(getMask(), kind);
		child.setContext(getContext(), getTable(), this, offset);
	}
	public void linkWithIndex(Node child, int index) {
		if (slots[kind] == null) {
			slots[kind] = new DataList(child);
		}
		else if (slots[kind] instanceof DataList) {
			((DataList)slots[kind]).add(child, index);
		}
		int offset = BitUtil.slotOffset(getMask(), kind);
		child.setContext(getContext(), getTable(), this, offset);
	}

	public int getKind() {
		return kind;
	}

}
