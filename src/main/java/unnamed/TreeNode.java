/*
 * Reads and writes the nodes of a tree stored as a bit stream. A node is either a leaf, which is
 * just an id, or a full node with a root code (its slot mask), an optional explicit id and label,
 * and one value per slot. readNode picks a node class from the root code, or a generic node, and
 * parseBody then reads the body. SlotValue.read and ValueNode.read recurse back into readNode for
 * node-typed slots. write emits the same layout, and only slots that differ from their defaults
 * are written. A shared Hashtable maps explicit ids to nodes, and the config supplies the id width
 * and whether labels are present.
 */
package unnamed;

import java.util.Hashtable;

public class TreeNode extends ValueNode {
    /**
     * Supplies nodeIdBits and useNames; set by the constructors, parseBody or setContext, and it
     * must be set before write is called.
     */
    private DecoderConfig config;
    /**
     * The explicit id of a full node; the leaf constructor sets it together with id.
     */
    private int nodeId;
    private int slotMask;
    /**
     * Passed to writeRoot and readRoot, so it must be the same when writing as when reading for
     * the root code widths to match.
     */
    private int depth;
    private boolean leaf;
    /**
     * Written for leaves; only the leaf constructor sets it.
     */
    private int id;
    /**
     * Maps Integer ids to nodes across the tree; each node with an explicit id puts itself in it,
     * and a later node with the same id replaces the earlier one.
     */
    private Hashtable table;
    /**
     * Its length is maxLevelBits(slotMask); a null entry means that the slot was not present in
     * the stream. It is public because ElementGroup fills it directly.
     */
    public SlotValue[] slots;
    private String label;
    /**
     * May be null, as for generic nodes; then every non-null slot counts as modified, and getSlot
     * never falls back.
     */
    private SlotValue[] defaultSlots;
    private boolean hasExplicitId;
    private int slotCount;
    private TreeNode parent;
    
    /**
     * The leaf form has no slots and a slot mask of 0, and it does not put itself in the table.
     */
    public TreeNode(final int nodeId, final DecoderConfig config, final Hashtable table, final TreeNode parent, final int depth) {
        this.leaf = true;
        this.id = nodeId;
        this.nodeId = nodeId;
        this.config = config;
        this.table = table;
        this.parent = parent;
        this.depth = depth;
    }
    
    /**
     * No explicit id, and no config or table until parseBody or setContext supplies them.
     */
    public TreeNode(final int slotMask, final SlotValue[] defaultSlots) {
        this.leaf = false;
        this.slotMask = slotMask;
        this.hasExplicitId = false;
        this.slotCount = TreeCodec.maxLevelBits(this.slotMask);
        this.slots = new SlotValue[this.slotCount];
        this.defaultSlots = defaultSlots;
    }
    
    public TreeNode(final int slotMask, final SlotValue[] defaultSlots, final int nodeNumber, final DecoderConfig config, final Hashtable table) {
        this.leaf = false;
        this.slotMask = slotMask;
        this.hasExplicitId = true;
        this.nodeId = nodeNumber;
        this.slotCount = TreeCodec.maxLevelBits(this.slotMask);
        this.slots = new SlotValue[this.slotCount];
        this.defaultSlots = defaultSlots;
        this.config = config;
        // The node is put in the table under its id as soon as it is built, not when it is read.
        table.put(new Integer(this.nodeId), this);
    }
    
    // The node class is looked up by its type code; unknown types fall back to a generic node.
    public static TreeNode readNode(final BitBuffer bb, final DecoderConfig config, final Hashtable table, final TreeNode parent, final int depth) throws DecodeException {
        Class treeClass = null;
        // A leaf holds only its id, in nodeIdBits bits, and has no body.
        if (bb.readBit()) {
            return new TreeNode(bb.readBits(config.nodeIdBits), config, table, parent, depth);
        }
        // The root code uses the depth-dependent widths of TreeCodec and chooses the class below.
        final int slotMask = TreeCodec.readRoot(bb, depth);
        // A failed class lookup is caught and leaves treeClass null, as does any code without a
        // case, so both end in the fallback below.
        try {
            switch (slotMask) {
                case 0: {
                    treeClass = Class.forName("I4yq");
                    break;
                }
                case 1: {
                    treeClass = Class.forName("I4yr");
                    break;
                }
                case 2: {
                    treeClass = Class.forName("I4ei");
                    break;
                }
                case 3: {
                    treeClass = Class.forName("I4ys");
                    break;
                }
                case 4: {
                    treeClass = Class.forName("I4yt");
                    break;
                }
                case 5: {
                    treeClass = Class.forName("I4yu");
                    break;
                }
                case 6: {
                    treeClass = Class.forName("I4yv");
                    break;
                }
                case 7: {
                    treeClass = Class.forName("I4yw");
                    break;
                }
                case 8: {
                    treeClass = Class.forName("I4ed");
                    break;
                }
                case 9: {
                    treeClass = Class.forName("I4yx");
                    break;
                }
                case 11: {
                    treeClass = Class.forName("I4yy");
                    break;
                }
                case 13: {
                    treeClass = Class.forName("I4ej");
                    break;
                }
                case 15: {
                    treeClass = Class.forName("I4yz");
                    break;
                }
                case 17: {
                    treeClass = Class.forName("I4y0");
                    break;
                }
                case 18: {
                    treeClass = Class.forName("I4y1");
                    break;
                }
                case 21: {
                    treeClass = Class.forName("I4y2");
                    break;
                }
                case 24: {
                    treeClass = Class.forName("I4y3");
                    break;
                }
                case 26: {
                    treeClass = Class.forName("I4y4");
                    break;
                }
                case 27: {
                    treeClass = Class.forName("I4y5");
                    break;
                }
                case 31: {
                    treeClass = Class.forName("I4y6");
                    break;
                }
                case 43: {
                    treeClass = Class.forName("I4up");
                    break;
                }
                case 44: {
                    treeClass = Class.forName("I4y7");
                    break;
                }
                case 45: {
                    treeClass = Class.forName("I4y8");
                    break;
                }
                case 46: {
                    treeClass = Class.forName("I4kd");
                    break;
                }
                case 48: {
                    treeClass = Class.forName("I4y9");
                    break;
                }
                case 50: {
                    treeClass = Class.forName("I4za");
                    break;
                }
                case 51: {
                    treeClass = Class.forName("I4zb");
                    break;
                }
                case 53: {
                    treeClass = Class.forName("I4zd");
                    break;
                }
                case 55: {
                    treeClass = Class.forName("I4ze");
                    break;
                }
                case 56: {
                    treeClass = Class.forName("I4zf");
                    break;
                }
                case 57: {
                    treeClass = Class.forName("I4zg");
                    break;
                }
                case 59: {
                    treeClass = Class.forName("I4um");
                    break;
                }
                case 60: {
                    treeClass = Class.forName("I4eh");
                    break;
                }
                case 64: {
                    treeClass = Class.forName("unnamed.I4d2");
                    break;
                }
                case 66: {
                    treeClass = Class.forName("I4zl");
                    break;
                }
                case 68: {
                    treeClass = Class.forName("I4zm");
                    break;
                }
                case 71: {
                    treeClass = Class.forName("I4zn");
                    break;
                }
                case 73: {
                    treeClass = Class.forName("I4zo");
                    break;
                }
                case 74: {
                    treeClass = Class.forName("I4zp");
                    break;
                }
                case 77: {
                    treeClass = Class.forName("I4zq");
                    break;
                }
                case 78: {
                    treeClass = Class.forName("I4zr");
                    break;
                }
                case 80: {
                    treeClass = Class.forName("I4ek");
                    break;
                }
                case 82: {
                    treeClass = Class.forName("I4eg");
                    break;
                }
                case 86: {
                    treeClass = Class.forName("I4zt");
                    break;
                }
                case 87: {
                    treeClass = Class.forName("I4zw");
                    break;
                }
                case 88: {
                    treeClass = Class.forName("I4uq");
                    break;
                }
                case 89: {
                    treeClass = Class.forName("I4zx");
                    break;
                }
                case 90: {
                    treeClass = Class.forName("I4zy");
                    break;
                }
                case 91: {
                    treeClass = Class.forName("I4zz");
                    break;
                }
                case 92: {
                    treeClass = Class.forName("I4z0");
                    break;
                }
                case 94: {
                    treeClass = Class.forName("I4z1");
                    break;
                }
                case 95: {
                    treeClass = Class.forName("I4z2");
                    break;
                }
                case 99: {
                    treeClass = Class.forName("I4z3");
                    break;
                }
                case 110: {
                    treeClass = Class.forName("I4zh");
                    break;
                }
                case 112: {
                    treeClass = Class.forName("I4zv");
                    break;
                }
                case 113: {
                    treeClass = Class.forName("I4zu");
                    break;
                }
                case 114: {
                    treeClass = Class.forName("I4zs");
                    break;
                }
                case 115: {
                    treeClass = Class.forName("I4zc");
                    break;
                }
                case 116: {
                    treeClass = Class.forName("I4zi");
                    break;
                }
                case 118: {
                    treeClass = Class.forName("I4zj");
                    break;
                }
                case 119: {
                    treeClass = Class.forName("I4zk");
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception ex) {}
        TreeNode node = null;
        if (treeClass != null) {
            try {
                // The class needs a public no-argument constructor; a failed instantiation is also
                // caught and leads to the fallback.
                node = (TreeNode)treeClass.newInstance();
            }
            catch (Exception ex2) {}
        }
        if (node == null) {
            // The generic node has null default slots. A grouping node becomes an ElementGroup on
            // its children slot, so children can be inserted into it.
            int childrenSlot = -1;
            // If more than one slot is named children, the last one is used.
            for (int i = 0; i < TreeCodec.maxLevelBits(slotMask); ++i) {
                if ("children".equals(BifsFieldNames.fieldName(slotMask, i))) {
                    childrenSlot = i;
                }
            }
            node = (childrenSlot >= 0) ? new ElementGroup(slotMask, null, childrenSlot) : new TreeNode(slotMask, null);
        }
        // The body is read into the built node, so an explicit id is added to the table before its
        // slot values, and any nested nodes, are read.
        node.parseBody(bb, config, table, parent, depth);
        return node;
    }
    
    /**
     * Layout mirrors readNode and parseBody: leaf bit, then either the id, or the root code, the
     * explicit-id flag with its optional id and label, and the slot-mode bit.
     */
    public void write(final BitBuffer bb) {
        bb.writeBit(this.leaf);
        if (!this.leaf) {
            // Uses this.depth, which ValueNode.writeAt sets just before writing, so that the
            // widths match the level the reader starts from.
            TreeCodec.writeRoot(bb, this.depth, this.slotMask);
            bb.writeBit(this.hasExplicitId);
            if (this.hasExplicitId) {
                // nodeIdBits must equal the width used when reading, or the ids will not line up.
                bb.writeBits(this.nodeId, this.config.nodeIdBits);
                if (this.config.useNames) {
                    // The label as read: its bytes, then a 0 byte.
                    for (final byte b : StringCodec.encode(this.label)) {
                        bb.writeBits(b & 0xFF, 8);
                    }
                    bb.writeBits(0, 8);
                }
            }
            final boolean checkSlots = true;
            bb.writeBit(checkSlots);
            if (checkSlots) {
                // One presence bit is written for each slot that hasSlot accepts. Slots that are
                // null or equal to their default are written as absent; a reader leaves them null,
                // and getSlot then returns the default.
                for (int i = 0; i < this.slotCount; ++i) {
                    if (TreeCodec.hasSlot(this.slotMask, i)) {
                        if (this.isSlotModified(i)) {
                            bb.writeBit(true);
                            final int startLevel = TreeCodec.levelStart(this.slotMask, i);
                            this.slots[i].writeAt(bb, this, startLevel);
                        }
                        else {
                            bb.writeBit(false);
                        }
                    }
                }
            }
            else {
                for (int i = 0; i < this.slotCount; ++i) {
                    if (TreeCodec.hasSlot(this.slotMask, i) && this.isSlotModified(i)) {
                        TreeCodec.writeSymbol(bb, this.slotMask, 0, i);
                        bb.writeBit(false);
                        final int startLevel = TreeCodec.levelStart(this.slotMask, i);
                        this.slots[i].writeAt(bb, this, startLevel);
                    }
                }
                bb.writeBit(true);
            }
        }
        else {
            // A leaf writes its id in the same width that readNode reads.
            bb.writeBits(this.id, this.config.nodeIdBits);
        }
    }
    
    /**
     * A null slot counts as unchanged. Otherwise the slot is compared to its default with
     * SlotValue.equals.
     */
    private boolean isSlotModified(final int slot) {
        if (this.slots[slot] == null) {
            return false;
        }
        return this.defaultSlots == null || !this.slots[slot].equals(this.defaultSlots[slot]);
    }
    
    public DecoderConfig getConfig() {
        return this.config;
    }
    
    public int getDepth() {
        return this.depth;
    }
    
    public SlotValue getSlot(final int slot) {
        // A stored value wins; otherwise the default is returned, or null when there are no
        // defaults.
        if (this.slots[slot] != null || this.defaultSlots == null) {
            return this.slots[slot];
        }
        return this.defaultSlots[slot];
    }
    
    public int getNodeId() {
        return this.nodeId;
    }
    
    public int getNodeNumber() {
        return this.nodeId;
    }
    
    public boolean isLeaf() {
        return this.leaf;
    }
    
    public int getSlotMask() {
        return this.slotMask;
    }
    
    public boolean hasIdFlag() {
        return this.hasExplicitId;
    }
    
    public Hashtable getTable() {
        return this.table;
    }
    
    public void parseBody(final BitBuffer bb, final DecoderConfig config, final Hashtable table, final TreeNode parent, final int depth) throws DecodeException {
        // The context is set first, so that the table used for registration and the config used
        // for the id width and nested reads are this call's.
        this.config = config;
        this.table = table;
        this.parent = parent;
        this.depth = depth;
        this.hasExplicitId = bb.readBit();
        if (this.hasExplicitId) {
            // The id is registered as soon as it is read, before any slot values.
            this.nodeId = bb.readBits(config.nodeIdBits);
            this.table.put(new Integer(this.nodeId), this);
            if (this.config.useNames) {
                this.label = bb.readString();
            }
        }
        // Mode bit: 1 means a presence bit for each slot that exists in the mask; 0 means a list
        // of slots, each preceded by a 0 bit, with a 1 bit at the end.
        final boolean checkSlots = bb.readBit();
        if (checkSlots) {
            for (int i = 0; i < this.slotCount; ++i) {
                if (TreeCodec.hasSlot(this.slotMask, i)) {
                    // For example, with three existing slots and presence bits 1, 0, 1, the first
                    // and third are read, and the second stays null.
                    final boolean check = bb.readBit();
                    if (check) {
                        final int startLevel = TreeCodec.levelStart(this.slotMask, i);
                        this.slots[i] = SlotValue.read(bb, config, this.table, this, startLevel, i);
                    }
                }
            }
        }
        else {
            while (!bb.readBit()) {
                // A slot number at or above slotCount throws ArrayIndexOutOfBoundsException; a
                // slot that is listed twice keeps its last value.
                final int slotNumber = TreeCodec.readSymbolIndex(bb, this.slotMask, 0);
                final int startLevel = TreeCodec.levelStart(this.slotMask, slotNumber);
                this.slots[slotNumber] = SlotValue.read(bb, config, this.table, this, startLevel, slotNumber);
            }
        }
    }
    
    public boolean hasExplicitId() {
        return this.hasExplicitId;
    }
    
    /**
     * Used when a node is moved into a group after reading, so that it shares the group's config
     * and table.
     */
    public void setContext(final DecoderConfig config, final Hashtable table, final TreeNode parent, final int depth) {
        this.config = config;
        this.table = table;
        this.parent = parent;
        this.depth = depth;
    }
    
    /**
     * Only the parent and depth change; writeAt calls this before writing.
     */
    public void setParent(final TreeNode parent, final int depth) {
        this.parent = parent;
        this.depth = depth;
    }
}
