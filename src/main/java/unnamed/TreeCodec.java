/*
 * Gives static access to the coding tables for tree nodes, mostly by delegating to
 * NodeCodingTable. readRoot and writeRoot handle a multi-level root code. At each level a code is
 * read or written whose width depends on the level and the depth, and an all-zero code escapes to
 * the next level. Both recursions stop at maxDepth by throwing IllegalArgumentException. The
 * symbol methods read and write a slot number as a code whose width comes from the slot mask.
 */
package unnamed;

public class TreeCodec implements TreeMarker {
    public static int readRoot(final BitBuffer bb, final int depth) {
        // Decoding always starts at level 1, as writeRoot does.
        return readLevel(1, bb, depth);
    }
    
    public static int readSymbol(final BitBuffer bb, final int slotMask, final int level) {
        return bb.readBits(slotLevel(slotMask, level));
    }
    
    public static int readSymbolIndex(final BitBuffer bb, final int slotMask, final int level) {
        final int symbol = readSymbol(bb, slotMask, level);
        // The raw code is mapped to a slot number through levelWidthAt; TreeNode.parseBody calls
        // this with level 0.
        return levelWidthAt(slotMask, symbol, level);
    }

	private static int readLevel(final int level, final BitBuffer bb, final int depth) {
        // Bounds the recursion: a run of zero codes longer than the number of levels throws
        // instead of reading on.
        if (level > maxDepth()) {
            throw new IllegalArgumentException();
        }
        int value = bb.readBits(slotValue(level, depth));
        // A zero code means the value is coded at the next level. For example, 0 at level 1 leads
        // to a read at level 2, and a nonzero code v at level L is turned into a value by
        // levelIndex(L, depth, v).
        if (value == 0) {
            value = readLevel(level + 1, bb, depth);
        }
        else {
            value = levelIndex(level, depth, value);
        }
        return value;
    }
    
    public static void writeSymbol(final BitBuffer bb, final int slotMask, final int level, final int slot) {
        final int bits = slotLevel(slotMask, level);
        // The slot is written as the code given by levelOffsetAt, in the width given by slotLevel.
        final int toWrite = levelOffsetAt(slotMask, slot, level);
        bb.writeBits(toWrite, bits);
    }

	private static void writeLevel(final int level, final BitBuffer bb, final int depth, final int slotMask) {
        if (level > maxDepth()) {
            throw new IllegalArgumentException();
        }
        // A mask at or above this level's mask has no code here, so a zero code of this level's
        // width is written as the escape that readLevel tests for, and the next level is tried.
        if (slotMask >= levelMask(level)) {
            bb.writeBits(0, slotValue(level, depth));
            writeLevel(level + 1, bb, depth, slotMask);
        }
        else {
            final int bits = slotValue(level, depth);
            final int toWrite = levelValue(level, depth, slotMask);
            // -1 means that the table has no code for this mask at this level.
            if (toWrite == -1) {
                throw new IllegalArgumentException();
            }
            bb.writeBits(toWrite, bits);
        }
    }
    
    public static void writeRoot(final BitBuffer bb, final int depth, final int slotMask) {
        writeLevel(1, bb, depth, slotMask);
    }
    
    public static int maxDepth() {
        return NodeCodingTable.maxDepth();
    }
    
    public static int levelOffset(final int slotMask, final int level) {
        return NodeCodingTable.levelOffset(slotMask, level);
    }
    
    public static int levelOffsetAt(final int slotMask, final int slot, final int level) {
        return NodeCodingTable.levelOffsetAt(slotMask, slot, level);
    }
    
    public static int levelWidth(final int slotMask, final int level) {
        return NodeCodingTable.levelWidth(slotMask, level);
    }
    
    public static int levelWidthAt(final int slotMask, final int slot, final int level) {
        return NodeCodingTable.levelWidthAt(slotMask, slot, level);
    }
    
    public static int levelStart(final int slotMask, final int level) {
        // The start level for reading or writing a slot's value, as used by TreeNode and
        // ElementGroup.
        return levelOffset(slotMask, level);
    }
    
    public static int levelValue(final int level, final int slotMask, final int slot) {
        if (level > maxDepth()) {
            throw new IllegalArgumentException();
        }
        // The level is only range-checked here; the table lookup does not use it.
        return NodeCodingTable.levelValue(slotMask, slot);
    }
    
    public static int levelIndex(final int level, final int slotMask, final int slot) {
        if (level > maxDepth()) {
            throw new IllegalArgumentException();
        }
        return NodeCodingTable.levelIndex(level, slotMask, slot);
    }
    
    public static int levelPosition(final int level, final int slotMask) {
        if (level > maxDepth()) {
            throw new IllegalArgumentException();
        }
        return NodeCodingTable.levelPosition(level, slotMask);
    }
    
    public static int levelCount(final int level, final int slotMask) {
        if (level > maxDepth()) {
            throw new IllegalArgumentException();
        }
        return NodeCodingTable.levelCount(level, slotMask);
    }
    
    public static int slotValue(final int level, final int slot) {
        int index = 0;
        // Slots inside the level's range take their position from the table, and out-of-range
        // slots get 0. Level 2 never gets 0: for example, position 0 at level 2 becomes 1.
        if (slot >= 0 && slot < levelBits(level)) {
            index = levelPosition(level, slot);
            if (level == 2 && index == 0) {
                index = 1;
            }
        }
        else if (level == 2) {
            index = 1;
        }
        return index;
    }
    
    public static int slotLevel(final int slotMask, final int level) {
        return NodeCodingTable.slotLevel(slotMask, level);
    }
    
    public static int maxLevelBits(final int slotMask) {
        return NodeCodingTable.maxLevelBits(slotMask);
    }
    
    public static int levelBits(final int level) {
        if (level > maxDepth()) {
            throw new IllegalArgumentException();
        }
        return NodeCodingTable.levelBits(level);
    }
    
    public static int levelMask(final int level) {
        if (level > maxDepth()) {
            throw new IllegalArgumentException();
        }
        return NodeCodingTable.levelMask(level);
    }
    
    public static boolean hasSlot(final int slotMask, final int slot) {
        // A slot exists in a mask when the table gives it an offset at level 0.
        return levelOffsetAt(slotMask, slot, 0) != -1;
    }
    
    public static boolean isSlotSet(final int slotMask, final int slot) {
        return NodeCodingTable.isSlotSet(slotMask, slot);
    }
}
