/*
 * Groups child nodes under a tree node by keeping them in one chosen slot, which holds an
 * ArrayNode that grows as children are added. Each child added this way is given the group's
 * config and table, the group as its parent, and the start level of that slot as its depth.
 * ElementSequence uses these methods to move coupled nodes into their target group before writing.
 */
package unnamed;

import java.util.Hashtable;

public class ElementGroup extends TreeNode {
    /**
     * Index into slots of the slot that holds the children; it must be below the slot count
     * derived from the mask.
     */
    private int slot;
    
    public ElementGroup(final int slotMask, final SlotValue[] defaultSlots, final int slot) {
        super(slotMask, defaultSlots);
        this.slot = slot;
    }
    
    public ElementGroup(final int slotMask, final SlotValue[] defaultSlots, final int slot, final int nodeNumber, final DecoderConfig config, final Hashtable table) {
        super(slotMask, defaultSlots, nodeNumber, config, table);
        this.slot = slot;
    }
    
    public void addChild(final TreeNode child) {
        // The first child creates the ArrayNode; if the slot holds any value other than an
        // ArrayNode, the child is not stored but still gets its context below.
        if (this.slots[this.slot] == null) {
            this.slots[this.slot] = new ArrayNode(child);
        }
        else if (this.slots[this.slot] instanceof ArrayNode) {
            ((ArrayNode)this.slots[this.slot]).addNode(child);
        }
        // The same start level that TreeNode uses to read and write this slot, so the child's
        // depth matches its place in the stream.
        final int depth = TreeCodec.levelStart(this.getSlotMask(), this.slot);
        child.setContext(this.getConfig(), this.getTable(), this, depth);
    }
    
    public void addChildWithValue(final TreeNode child, final int checkValue) {
        // When the slot is still empty, checkValue is not used and the child just starts a new
        // ArrayNode.
        if (this.slots[this.slot] == null) {
            this.slots[this.slot] = new ArrayNode(child);
        }
        else if (this.slots[this.slot] instanceof ArrayNode) {
            ((ArrayNode)this.slots[this.slot]).addNodeAt(child, checkValue);
        }
        final int depth = TreeCodec.levelStart(this.getSlotMask(), this.slot);
        child.setContext(this.getConfig(), this.getTable(), this, depth);
    }
    
    public int getSlotIndex() {
        return this.slot;
    }
}
