/*
 * Node exposing a string list at index 0 and a string at index 1; events are accepted with true,
 * and applying states defers to TimedNode.
 */
package unnamed;

public final class I4ae4 extends TimedNode implements ElementHandler, Configurable {
	public final StringListProperty labelsSlot = new StringListProperty(this, 0, -1, -1, null);
	public final StringProperty textSlot = new StringProperty(this, 1, -1, -1, null);

	public boolean processEvent(int slot, Component event) {
		return true;
	}

	public void applyStates(SlotValue[] nodes) {
		super.applyStates(nodes);
	}
}
