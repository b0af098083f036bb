/*
 * Holds an ordered list of scene elements and reads or writes them as a chain, with a continue bit
 * after each element. read replaces the whole list using the config and table given at
 * construction. write first resolves couplings, which changes the list: each coupling element
 * whose target is found is moved into that target's group and removed. After that the remaining
 * elements are written with the config and table passed in.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ElementSequence {
	private Vector elements;
	private DecoderConfig config;
	private Hashtable table;
	/**
	 * Only stored and returned here; nothing in this class reads or writes it.
	 */
	private long length;

	public ElementSequence() {
		this.elements = new Vector();
	}

	public ElementSequence(SceneNode element) {
		this.elements = new Vector();
		this.addElement(element);
	}

	public ElementSequence(DecoderConfig config, Hashtable table) {
		this.elements = new Vector();
		this.config = config;
		this.table = table;
	}

	public void addElement(SceneNode element) {
		this.elements.addElement(element);
	}

	// Moves the node of each coupling element into the group node it targets
	// and drops the coupling element from the list.
	private void resolveCouplings() {
		// After a removal, the element at i shifts down, so i is decremented to revisit the same
		// index; break stops the inner search at the first group found. A coupling whose target is
		// never found stays in the list and is written as it is.
		for (int i = 0; i < this.elements.size(); ++i) {
			SceneNode elem = (SceneNode) this.elements.elementAt(i);
			if (elem instanceof CouplingElement) {
				final TreeNode couplingNode = ((CouplingElement) elem).getNode();
				final int targetNodeNumber = ((CouplingElement) elem).getTargetNodeId();

				// Every other coupling or source element is searched; the coupling itself is
				// skipped, so a coupling never attaches into a group inside its own node.
				for (int i2 = 0; i2 < this.elements.size(); ++i2) {
					if (i2 == i) {
						continue;
					}
					SceneNode checkElem = (SceneNode) this.elements.elementAt(i2);
					TreeNode checkNode = null;
					if (checkElem instanceof CouplingElement) {
						checkNode = ((CouplingElement) checkElem).getNode();
					} else if (checkElem instanceof SourceElement) {
						checkNode = ((SourceElement) checkElem).getNode();
					}

					if (checkNode != null) {
						final TreeNode foundNode = this.findCoupledTarget(checkNode, targetNodeNumber);
						if (foundNode != null) {
							// The found node is cast to ElementGroup, so the target must be one,
							// or a ClassCastException is thrown. Mode 0 passes the coupling's
							// value, mode 2 passes 0, and any other mode appends plainly.
							final int channel = ((CouplingElement) elem).getMode();
							if (channel == 0) {
								final int checkValue = ((CouplingElement) elem).getValue();
								((ElementGroup) foundNode).addChildWithValue(couplingNode, checkValue);
							} else if (channel == 2) {
								((ElementGroup) foundNode).addChildWithValue(couplingNode, 0);
							} else {
								((ElementGroup) foundNode).addChild(couplingNode);
							}

							this.elements.removeElementAt(i);
							--i;
							break;
						}
					}
				}
			}
		}
	}

	public void read(final BitBuffer input) throws DecodeException {
		// At least one element is always read, and reading continues while the bit after each
		// element is 1.
		this.elements.removeAllElements();
		while (true) {
			this.elements.addElement(SceneNode.readElement(input, this.config, this.table));
			if (!input.readBit()) {
				break;
			}
		}
	}

	public void write(final BitBuffer output, final DecoderConfig config, final Hashtable table) throws DecodeException {
		// Writing removes resolved coupling elements from this list, so a second write sees a
		// shorter list.
		this.resolveCouplings();
		final int size = this.elements.size();
		final int lastIndex = size - 1;

		for (int i = 0; i < size; ++i) {
			final SceneNode elem = (SceneNode) this.elements.elementAt(i);
			elem.writeElement(output, config, table);
			// Matches read: for 3 elements the continue bits are 1, 1, 0. An empty list writes no
			// bits at all, although read always expects at least one element.
			output.writeBit(i != lastIndex);
		}
	}

	private TreeNode findCoupledTarget(final TreeNode node, final int targetNodeId) {
		// The search is depth-first in pre-order: the node itself, then each slot in index order,
		// descending into ArrayNode entries and single node slots. Only nodes with an explicit id
		// can match.
		if (node.hasExplicitId() && node.getNodeId() == targetNodeId) {
			return node;
		}

		TreeNode result = node;
		final int levelCount = TreeCodec.maxLevelBits(node.getSlotMask());

		for (int i = 0; i < levelCount; ++i) {
			// getSlot falls back to the default slot when nothing was read for this slot.
			final SlotValue slotNode = node.getSlot(i);
			if (slotNode instanceof ArrayNode) {
				final ArrayNode arrayNode = (ArrayNode) slotNode;
				final int count = arrayNode.getCount();

				for (int j = 0; j < count; ++j) {
					final ValueNode value = arrayNode.getValue(j);
					if (value instanceof TreeNode) {
						final TreeNode found = this.findCoupledTarget((TreeNode) value, targetNodeId);
						if (found != null) {
							return found;
						}
					}
				}
			} else if (slotNode instanceof TreeNode) {
				final TreeNode found2 = this.findCoupledTarget((TreeNode) slotNode, targetNodeId);
				if (found2 != null) {
					return found2;
				}
			}
		}

		return null;
	}

	public SceneNode[] getElements() {
		// A new array is built on each call, so changing it leaves the list untouched; the
		// elements themselves are shared.
		final SceneNode[] result = new SceneNode[this.elements.size()];
		this.elements.copyInto(result);
		return result;
	}

	public final long getLength() {
		return this.length;
	}

	public Hashtable getTable() {
		return this.table;
	}

	public final void setLength(final long length) {
		this.length = length;
	}
}
