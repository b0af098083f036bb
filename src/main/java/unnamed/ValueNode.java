/*
 * Reads and writes the single values held in slots. read chooses the value class from the field
 * type code that the parent's slot mask gives for the slot, and for type 8 it recurses through
 * TreeNode.readNode to read a nested node. writeAt gives a nested node its new parent and depth
 * before it writes itself, so that its root code uses the right widths. The byte helpers read and
 * write byte arrays prefixed by their length.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ValueNode extends SlotValue {
    public static SlotValue read(final BitBuffer bb, final DecoderConfig config, final Hashtable table, final TreeNode parent, final int depth, final int slot) throws DecodeException {
        ValueNode newNode = null;
        final int slotMask = parent.getSlotMask();
        // The type code depends only on the parent's mask and the slot, so reading and writing the
        // same slot always pick the same kind of value.
        final int nodeType = TreeCodec.levelWidth(slotMask, slot);
        switch (nodeType) {
            case 1: {
                newNode = new FieldType1Value(bb);
                break;
            }
            case 2: {
                newNode = new FieldType2Value(bb);
                break;
            }
            case 3: {
                newNode = new FieldType3Value(bb);
                break;
            }
            case 5: {
                newNode = new FieldType5Value(bb);
                break;
            }
            case 6: {
                newNode = new FieldType6Value(bb);
                break;
            }
            case 7: {
                newNode = new FieldType7Value(bb);
                break;
            }
            case 8: {
                // The depth passed here becomes the nested node's depth and controls its root code
                // widths.
                newNode = TreeNode.readNode(bb, config, table, parent, depth);
                break;
            }
            case 9: {
                newNode = new FieldType9Value(bb);
                break;
            }
            // Type 10 and every code without a case, such as 0 or 4, throw DecodeException.
            case 10: {
                throw new DecodeException();
            }
            case 11: {
                newNode = new FieldType11Value(bb);
                break;
            }
            case 12: {
                newNode = new FieldType12Value(bb);
                break;
            }
            case 13: {
                newNode = new FieldType13Value(bb);
                break;
            }
            case 14: {
                newNode = new FieldType14Value(bb);
                break;
            }
            case 15: {
                newNode = new FieldType15Value(bb);
                break;
            }
            default: {
                throw new DecodeException();
            }
        }
        return newNode;
    }
    
    public abstract void write(final BitBuffer bb);
    
    /**
     * Reads a byte count in the given width, then that many bytes.
     */
    static byte[] readBytes(final BitBuffer bb, final int width) {
        // The count is read in width bits, so it ranges from 0 to 2^width - 1. For example, with
        // width 8 and a count of 3, the field takes 8 + 24 = 32 bits.
        final byte[] bytes = new byte[bb.readBits(width)];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte)bb.readBits(8);
        }
        return bytes;
    }
    
    static void writeBytes(final BitBuffer bb, final byte[] bytes, final int width) {
        // Pairs with readBytes with the same width; a length that needs more than width bits
        // cannot be stored in the count.
        bb.writeBits(bytes.length, width);
        for (int i = 0; i < bytes.length; ++i) {
            // Masking turns a negative byte into 0..255 before it is written as 8 bits: (byte) -1
            // is written as 255, and readBytes casts it back to -1.
            bb.writeBits(bytes[i] & 0xFF, 8);
        }
    }
    
    public void writeAt(final BitBuffer bb, final TreeNode parent, final int depth) {
        // Re-parenting first means that TreeNode.write uses the depth given by the parent, which
        // is the same start level the reader uses.
        if (this instanceof TreeNode) {
            ((TreeNode)this).setParent(parent, depth);
        }
        this.write(bb);
    }
}
