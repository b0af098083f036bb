/*
 * Base of every slot value. read picks between a single value and an array from the parent's slot
 * mask, and writeAt writes a value at a given parent and depth.
 */
package unnamed;

import java.util.Hashtable;

public abstract class SlotValue {
    public static SlotValue read(final BitBuffer bb, final DecoderConfig config, final Hashtable table, final TreeNode parent, final int depth, final int slot) throws DecodeException {
        final int slotMask = parent.getSlotMask();
        // A set bit for this slot means a single value read by ValueNode.read; otherwise the slot
        // holds an ArrayNode read from the same position.
        final boolean isValue = TreeCodec.isSlotSet(slotMask, slot);
        if (isValue) {
            return ValueNode.read(bb, config, table, parent, depth, slot);
        }
        return new ArrayNode(bb, config, table, parent, depth, slot);
    }
    
    public abstract void writeAt(final BitBuffer bb, final TreeNode parent, final int depth);
}
