/*
 * A scene node that refers to a TreeNode by id and carries a length symbol, a 2-bit mode, a 16-bit
 * value present only in mode 0, and a sub-range. encode and decode follow the same order. They
 * handle the id with config.nodeIdBits, look up the TreeNode in the table (throwing
 * DecodeException when it is absent), take its slot mask, then handle the symbol and the mode, and
 * finally the sub-range starting at TreeCodec.levelStart.
 */
package unnamed;

import java.util.Hashtable;

public class SceneNodeRef extends SceneNode {
	private int id;
	private int bits;
	private int lengthBits;
	private ValueNode subRange;
	private int value;
	private int mode;
	private int kind;

	public SceneNodeRef() {
		super(2, 2);
	}

	public SceneNodeRef(int id, int lengthBits, ValueNode subRange, int value) {
		super(2, 2);
		this.id = id;
		this.lengthBits = lengthBits;
		this.subRange = subRange;
		this.value = value;
		// Mode 0 makes encode always write the 16-bit value.
		mode = 0;
	}

	public void encode(BitBuffer buf, DecoderConfig config, Hashtable table) throws DecodeException {
		buf.writeBits(id, config.nodeIdBits);
		// The table is keyed by Integer ids, so the lookup needs a boxed id.
		TreeNode node = (TreeNode)table.get(new Integer(id));
		if (node == null) {
			throw new DecodeException();
		}
		kind = node.getSlotMask();
		// The symbol written is lengthBits itself, coded against the node's slot mask.
		TreeCodec.writeSymbol(buf, kind , 1, lengthBits);
		buf.writeBits(mode, 2);
		if (mode == 0) {
			buf.writeBits(value, 16);
		}
		subRange.writeAt(buf, node, TreeCodec.levelStart(kind, lengthBits));
	}

	public ValueNode getSubRange() {
		return subRange;
	}

	public int getBits() {
		return bits;
	}

	public int getMode() {
		return mode;
	}

	public int getId() {
		return id;
	}

	public int getValue() {
		return value;
	}

	public void decode(BitBuffer buf, DecoderConfig config, Hashtable table) throws DecodeException {
		id = buf.readBits(config.nodeIdBits);
		TreeNode node = (TreeNode)table.get(new Integer(id));
		if (node == null) {
			throw new DecodeException();
		}
		kind = node.getSlotMask();
		// decode stores the read symbol in bits and derives lengthBits from it with levelWidthAt,
		// so the two fields can differ after decoding.
		bits = TreeCodec.readSymbol(buf, kind , 1);
		lengthBits = TreeCodec.levelWidthAt(kind, bits, 1);
		mode = buf.readBits(2);
		if (mode == 0) {
			value = buf.readBits(16);
		}
		subRange = (ValueNode)ValueNode.read(buf, config, table, node, TreeCodec.levelStart(kind, lengthBits), lengthBits);
	}
}
