package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Multi-valued slot. On the wire: a 0 bit, then a list flag. The list form is a 0 bit before each
 * value and a closing 1 bit; the vector form is a 5-bit width, the count in that width, then the
 * values. write repeats the form that was read; built lists use the list form.
 */
public class ArrayNode extends SlotValue {
    private final Vector values = new Vector();
    private boolean isList = true;
    private int width;

    public ArrayNode(final BitBuffer bb, final DecoderConfig config, final Hashtable table, final TreeNode parent, final int depth, final int slot) throws DecodeException {
        bb.readBit();
        isList = bb.readBit();
        if (isList) {
            while (!bb.readBit()) {
                values.addElement(ValueNode.read(bb, config, table, parent, depth, slot));
            }
        } else {
            width = bb.readBits(5);
            final int count = bb.readBits(width);
            for (int i = 0; i < count; ++i) {
                values.addElement(ValueNode.read(bb, config, table, parent, depth, slot));
            }
        }
    }

    public ArrayNode(final TreeNode first) {
        values.addElement(first);
    }

    public void addNode(final TreeNode node) {
        values.addElement(node);
    }

    public void addNodeAt(final TreeNode node, final int index) {
        values.insertElementAt(node, index);
    }

    public int getCount() {
        return values.size();
    }

    public ValueNode getValue(final int index) {
        return (ValueNode)values.elementAt(index);
    }

    public void writeAt(final BitBuffer bb, final TreeNode parent, final int depth) {
        bb.writeBit(false);
        bb.writeBit(isList);
        if (!isList) {
            bb.writeBits(width, 5);
            bb.writeBits(values.size(), width);
        }
        for (int i = 0; i < values.size(); ++i) {
            if (isList) {
                bb.writeBit(false);
            }
            getValue(i).writeAt(bb, parent, depth);
        }
        if (isList) {
            bb.writeBit(true);
        }
    }

    public boolean equals(final Object other) {
        return other instanceof ArrayNode && ((ArrayNode)other).values.equals(values);
    }
}
