/*
 * An SFUrl holds either an object descriptor reference or inline text, chosen by a leading flag
 * bit. Only the fields of the chosen form are read and written. getIndex reports the descriptor id
 * as valid only in the descriptor form. Equality compares the flag, the id and the text bytes, but
 * not the width.
 */
package unnamed;

import java.util.Arrays;

/**
 * SFUrl value: a 1 bit, then a 10-bit object descriptor id; or a 0 bit, then the text as in
 * SFString.
 */
public class FieldType13Value extends ValueNode implements Step {
    private int width;
    private final boolean isOd;
    private int odId;
    private byte[] text;

    public FieldType13Value(BitBuffer bb) {
        isOd = bb.readBit();
        if (isOd) {
            odId = bb.readBits(10);
        } else {
            width = bb.readBits(5);
            text = readBytes(bb, width);
        }
    }

    /**
     * In the text form valid is false and index is left at 0, because odId is never set.
     */
    public IndexInfo getIndex() {
        IndexInfo info = new IndexInfo();
        info.valid = isOd;
        info.index = odId;
        return info;
    }

    /**
     * Writes in the same order as the constructor and reuses the width that was read, so the byte
     * count is written in its original number of bits.
     */
    public void write(BitBuffer bb) {
        bb.writeBit(isOd);
        if (isOd) {
            bb.writeBits(odId, 10);
        } else {
            bb.writeBits(width, 5);
            writeBytes(bb, text, width);
        }
    }

    public boolean equals(Object other) {
        if (!(other instanceof FieldType13Value)) {
            return false;
        }
        FieldType13Value url = (FieldType13Value)other;
        // Arrays.equals treats two null text arrays as equal, so two descriptor-form values
        // compare by id alone.
        return url.isOd == isOd && url.odId == odId && Arrays.equals(url.text, text);
    }
}
