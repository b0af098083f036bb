/*
 * Reads and writes a command that inserts one node into an existing group. The target id comes
 * first, and the target's children node type is then derived from it. The stored id must name an
 * ElementGroup in the table for both decoding and encoding, so the node is read and written in the
 * same type.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Node insertion: the target group's id, a 2-bit position mode (0 at an 8-bit index, 2 at the
 * front, 3 at the end), then the node, coded in the target's children node type.
 */
public class CouplingElement extends SceneNode {
    private int targetNodeId;
    private int mode;
    private int value;
    private TreeNode node;

    public CouplingElement() {
        super(0, 0);
    }

    /**
     * Looks the id up in the shared table and throws DecodeException unless it maps to an
     * ElementGroup. The node type comes from TreeCodec.levelStart applied to that group's slot
     * mask and slot index.
     */
    private static int childType(final Hashtable table, final int id) throws DecodeException {
        final Object target = table.get(new Integer(id));
        if (!(target instanceof ElementGroup)) {
            throw new DecodeException();
        }
        final ElementGroup group = (ElementGroup)target;
        return TreeCodec.levelStart(group.getSlotMask(), group.getSlotIndex());
    }

    public void decode(final BitBuffer buf, final DecoderConfig config, final Hashtable table) throws DecodeException {
        targetNodeId = buf.readBits(config.nodeIdBits);
        mode = buf.readBits(2);
        // The 8-bit index is present only for mode 0; modes 2 and 3 go straight to the node.
        if (mode == 0) {
            value = buf.readBits(8);
        }
        node = TreeNode.readNode(buf, config, table, null, childType(table, targetNodeId));
    }

    public void encode(final BitBuffer buf, final DecoderConfig config, final Hashtable table) throws DecodeException {
        buf.writeBits(targetNodeId, config.nodeIdBits);
        buf.writeBits(mode, 2);
        if (mode == 0) {
            buf.writeBits(value, 8);
        }
        // Writes in the same order as decode, so the 8-bit field appears only for mode 0 here too.
        node.writeAt(buf, null, childType(table, targetNodeId));
    }

    public TreeNode getNode() {
        return node;
    }

    public int getTargetNodeId() {
        return targetNodeId;
    }

    public int getMode() {
        return mode;
    }

    public int getValue() {
        return value;
    }
}
