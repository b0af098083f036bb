/*
 * Widget holding a single nested child: load builds it from a tree node through loadNode, setChild
 * replaces it, and copyFrom leaves it unchanged.
 */
package unnamed;

public final class ElementNode extends Widget {
	private NestedComponent child;

	public ElementNode(TimedNode owner, int id, int slotIndex, int extra, String name) {
		super(owner, id, slotIndex, extra, name);
	}

	public void load(SlotValue node) {
		child = (NestedComponent)loadNode((TreeNode)node);
	}

	public TimedNode getChild() {
		return (TimedNode)child;
	}

	public void copyFrom(Visitor state) {
	}

	public void setChild(TimedNode value) {
		child = (NestedComponent)value;
	}
}
