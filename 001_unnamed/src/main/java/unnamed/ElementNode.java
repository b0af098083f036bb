package unnamed;

public final class ElementNode extends AbstractField {
	private NestedComponent child;

	public ElementNode(Component owner, int id, int slotIndex, int extra, String name) {
		super(owner, id, slotIndex, extra, name);
	}

	public void read(Node2 node) {
		// The component read must be a NestedComponent, or a ClassCastException follows.
		child = (NestedComponent)readComponent((TreeNode)node);
	}

	public Component getChild() {
		return (Component)child;
	}

	public void copyFrom(Field state) {
	}

	/**
	 * value must be a NestedComponent or null, or the cast fails.
	 */
	public void setChild(Component value) {
		child = (NestedComponent)value;
	}
}
