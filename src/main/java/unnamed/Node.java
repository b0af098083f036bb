/*
 * Decodes and encodes a tree of nodes from a BitBuffer. Each node starts with a bit that is set
 * for an end node, which holds only an indexBits-wide id. When clear, a full node follows whose
 * kind picks a subclass by reflection, then an optional index and name, then the data of its
 * mask's slots. Nodes with an index register themselves in a shared Hashtable keyed by that index,
 * and slot data is read with this node as parent, so context, table and parent must be set before
 * slots are read.
 */
package unnamed;

import java.util.Hashtable;

public class Node extends Element {

	private Context context;
	private Hashtable table;
	private Node parent;
	private int parentIndex;
	private int mask;
	private boolean isEnd;
	private int endValue;
	private boolean hasIndex;
	private int index;
	private String name;
	private int slotCount;
	private Data[] defaults;
	/**
	 * Only slots that differ from defaults are written; a null slot means the default applies.
	 */
	public Data[] slots;

	public Node(int id, Context context, Hashtable table, Node parent, int parentIndex) {
		this.isEnd = true;
		this.endValue = id;
		this.index = id;
		this.context = context;
		this.table = table;
		this.parent = parent;
		this.parentIndex = parentIndex;
	}

	public Node(int mask, Data[] defaults) {
		this.isEnd = false;
		this.mask = mask;
		this.hasIndex = false;
		this.slotCount = BitUtil.countBits(this.mask);
		this.slots = new Data[this.slotCount];
		this.defaults = defaults;
	}

	public Node(int mask, Data[] defaults, int index, Context context, Hashtable table) {
		this.isEnd = false;
		this.mask = mask;
		this.hasIndex = true;
		this.index = index;
		this.slotCount = BitUtil.countBits(this.mask);
		this.slots = new Data[this.slotCount];
		this.defaults = defaults;
		this.context = context;
		table.put(new Integer(this.index), this);
	}

	public static Node readNode(BitBuffer bits, Context context, Hashtable table, Node parent, int parentIndex) throws ParseException {
		Node node;
		Class relevant;

		// An end node records only its id and is not put in the table.
		if (bits.readBoolean()) { // end-node
			int endId = bits.readBits(context.indexBits);
			return new Node(endId, context, table, parent, parentIndex);
		} else {
			// The kind read here selects the class. A kind with no case, a missing class or a
			// failed instantiation all fall through to a plain Node.
			int parentSlot = BitUtil.readKind(bits, parentIndex);
			relevant = null;
			try {
			switch (parentSlot) {
				case 0  : relevant = Class.forName("I4gd"); break;
				case 1  : relevant = Class.forName("I4ge"); break;
				case 2  : relevant = Class.forName("I4b2"); break;
				case 3  : relevant = Class.forName("I4gf"); break;
				case 4  : relevant = Class.forName("I4gg"); break;
				case 5  : relevant = Class.forName("I4gh"); break;
				case 6  : relevant = Class.forName("I4gi"); break;
				case 7  : relevant = Class.forName("I4gj"); break;
				case 8  : relevant = Class.forName("I4b5"); break;
				case 9  : relevant = Class.forName("I4gk"); break;
				case 11 : relevant = Class.forName("I4gl"); break;
				case 13 : relevant = Class.forName("I4b3"); break;
				case 15 : relevant = Class.forName("I4gm"); break;
				case 17 : relevant = Class.forName("I4gn"); break;
				case 18 : relevant = Class.forName("I4go"); break;
				case 21 : relevant = Class.forName("I4gp"); break;
				case 24 : relevant = Class.forName("I4gq"); break;
				case 26 : relevant = Class.forName("I4gr"); break;
				case 27 : relevant = Class.forName("I4gs"); break;
				case 31 : relevant = Class.forName("I4gt"); break;
				case 43 : relevant = Class.forName("I4gu"); break;
				case 44 : relevant = Class.forName("I4gv"); break;
				case 45 : relevant = Class.forName("I4gw"); break;
				case 46 : relevant = Class.forName("I4b7"); break;
				case 48 : relevant = Class.forName("I4gx"); break;
				case 50 : relevant = Class.forName("I4gy"); break;
				case 51 : relevant = Class.forName("I4gz"); break;
				case 53 : relevant = Class.forName("I4g1"); break;
				case 55 : relevant = Class.forName("I4g2"); break;
				case 56 : relevant = Class.forName("I4g3"); break;
				case 57 : relevant = Class.forName("I4g4"); break;
				case 59 : relevant = Class.forName("I4g5"); break;
				case 60 : relevant = Class.forName("I4bz"); break;
				case 64 : relevant = Class.forName("I4bo"); break;
				case 66 : relevant = Class.forName("I4ha"); break;
				case 68 : relevant = Class.forName("I4hb"); break;
				case 71 : relevant = Class.forName("I4hc"); break;
				case 73 : relevant = Class.forName("I4hd"); break;
				case 74 : relevant = Class.forName("I4he"); break;
				case 77 : relevant = Class.forName("I4hf"); break;
				case 78 : relevant = Class.forName("I4hg"); break;
				case 80 : relevant = Class.forName("I4b4"); break;
				case 82 : relevant = Class.forName("I4b6"); break;
				case 86 : relevant = Class.forName("I4hi"); break;
				case 87 : relevant = Class.forName("I4hl"); break;
				case 88 : relevant = Class.forName("I4hm"); break;
				case 89 : relevant = Class.forName("I4hn"); break;
				case 90 : relevant = Class.forName("I4ho"); break;
				case 91 : relevant = Class.forName("I4hp"); break;
				case 92 : relevant = Class.forName("I4hq"); break;
				case 94 : relevant = Class.forName("I4hr"); break;
				case 95 : relevant = Class.forName("I4hs"); break;
				case 99 : relevant = Class.forName("I4ht"); break;
				case 110: relevant = Class.forName("I4g6"); break;
				case 112: relevant = Class.forName("I4hk"); break;
				case 113: relevant = Class.forName("I4hj"); break;
				case 114: relevant = Class.forName("I4hh"); break;
				case 115: relevant = Class.forName("I4g0"); break;
				case 116: relevant = Class.forName("I4g7"); break;
				case 118: relevant = Class.forName("I4g8"); break;
				case 119: relevant = Class.forName("I4g9"); break;
			}
			} catch (Exception e) {
				relevant = null;
			}
			node = null;
			if (relevant != null) {
				try {
					// newInstance needs a public no-argument constructor; read then fills in the
					// instance.
					node = (Node)relevant.newInstance();
				} catch (Exception e1) {
					node = null;
				}
			}
			if (node == null) {
				// The fallback uses the kind itself as mask, with an empty defaults array sized by
				// BitUtil.countBits of it.
				node = new Node(parentSlot, new Data[BitUtil.countBits(parentSlot)]);
			}
			node.read(bits, context, table, parent, parentIndex);
			return node;
		}
	}

	public void write(BitBuffer bits) {
		bits.writeBoolean(isEnd);
		if (!isEnd) {
			BitUtil.writeMask(bits, parentIndex, mask);

			// The index is written only when hasIndex is set, and the name only when the context
			// carries names; read expects the same order.
			bits.writeBoolean(hasIndex);
			if (hasIndex) {
				bits.writeBitsValue(index, context.indexBits);
				// The name as read: its bytes, then a 0 byte.
				if (context.hasNames) {
					bits.writeNullTerminatedString(name);
					bits.writeBitsValue(0, 8);
				}
			}

			// Output always uses the per-slot presence form, the first of the two forms that read
			// accepts.
			boolean skipSlots = true;
			bits.writeBoolean(skipSlots);
			if (skipSlots) {
				for (int i=0; i<slotCount; i++) {
					// Only slots whose mask bit is set appear in the output; other slots get no
					// bit at all.
					if (!BitUtil.isBitSet(mask, i)) {
						continue;
					}
					// A slot equal to its default is written as absent; after reading, getSlot
					// returns that same default, so the value survives a round trip.
					if (hasSlot(i)) {
						bits.writeBoolean(true);
						int offset = BitUtil.slotOffset(mask, i);
						slots[i].write(bits, this, offset);
					}
					else {
						bits.writeBoolean(false);
					}
				}
			}
			else {
				for (int i=0; i<slotCount; i++) {
					if (!BitUtil.isBitSet(mask, i)) {
						continue;
					}
					if (!hasSlot(i)) {
						continue;
					}
					BitUtil.writeSlotPrefix(bits, mask, 0, i);
					bits.writeBoolean(false);
					int offset = BitUtil.slotOffset(mask, i);
					slots[i].write(bits, this, offset);
				}
				bits.writeBoolean(true);
			}
		}
		else {
			bits.writeBitsValue(endValue, context.indexBits);
		}
	}

	private boolean hasSlot(int slot) {
		if (slots[slot] == null) {
			return false;
		}
		// equals is called on the stored value, so a null default simply counts as different.
		return !slots[slot].equals(defaults[slot]);
	}

	public void read(BitBuffer bits, Context context, Hashtable table, Node parent, int parentIndex) throws ParseException {
		this.context = context;
		this.table = table;
		this.parent = parent;
		this.parentIndex = parentIndex;

		// context, table and parent are set first because Data.read below receives this node and
		// its table.
		hasIndex = bits.readBoolean();
		if (hasIndex) {
			index = bits.readBits(context.indexBits);
			// Hashtable.put replaces any node already under the same index, so the last one read
			// wins.
			this.table.put(new Integer(index), this);
			if (this.context.hasNames) {
				name = bits.readNullTerminatedString();
			}
		}

		boolean skipSlots = bits.readBoolean();
		// Form 1 has one presence bit for each slot whose mask bit is set, in slot order.
		if (skipSlots) {
			for (int i=0; i<slotCount; i++) {
				if (!BitUtil.isBitSet(mask, i)) {
					continue;
				}
				if (bits.readBoolean()) {
					int offset = BitUtil.slotOffset(mask, i);
					slots[i] = Data.read(bits, context, this.table, this, offset, i);
				}
			}
		}
		else {
			// In form 2, a 0 bit announces another slot, chosen by BitUtil.readSlot, and a 1 bit
			// ends the list, so slots may arrive in any order.
			while (!bits.readBoolean()) {
				int slot = BitUtil.readSlot(bits, mask, 0);
				int offset = BitUtil.slotOffset(mask, slot);
				slots[slot] = Data.read(bits, context, this.table, this, offset, slot);
			}
		}
	}

	public void setContext(Context context, Hashtable table, Node parent, int parentIndex) {
		this.context = context;
		this.table = table;
		this.parent = parent;
		this.parentIndex = parentIndex;
	}

	public void setParent(Node parent, int offset) {
		this.parent = parent;
		this.parentIndex = offset;
	}

	public Data getSlot(int slot) {
		// Falls back to defaults when the slot was never set or read.
		if (slots[slot] != null) {
			return slots[slot];
		}
		else {
			return defaults[slot];
		}
	}

	public Context getContext() {
		return context;
	}

	public int getParentIndex() {
		return parentIndex;
	}

	public int getIndex() {
		return index;
	}

	public int getIndexValue() {
		return index;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public int getMask() {
		return mask;
	}

	public boolean hasIndexFlag() {
		return hasIndex;
	}

	public Hashtable getTable() {
		return table;
	}

	public boolean hasName() {
		return hasIndex;
	}

}
