package unnamed;

/**
 * A single Url value (field type 13): a 1 bit and a 10-bit object descriptor ID, or a 0 bit, a
 * 5-bit width, the length in that width and one byte per character.
 */
public class FieldType13Value extends ValueNode {
    private final int odId;
    private final String url;

    public FieldType13Value(final BitBuffer bb) {
        if (bb.readBit()) {
            odId = bb.readBits(10);
            url = null;
        } else {
            odId = -1;
            final char[] chars = new char[bb.readBits(bb.readBits(5))];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) bb.readBits(8);
            }
            url = new String(chars);
        }
    }

    public void write(final BitBuffer bb) {
        bb.writeBit(url == null);
        if (url == null) {
            bb.writeBits(odId, 10);
            return;
        }
        final int width = 32 - Integer.numberOfLeadingZeros(url.length());
        bb.writeBits(width, 5);
        bb.writeBits(url.length(), width);
        for (int i = 0; i < url.length(); i++) {
            bb.writeBits(url.charAt(i), 8);
        }
    }

    public boolean equals(final Object o) {
        return o instanceof FieldType13Value && odId == ((FieldType13Value) o).odId
            && (url == null ? ((FieldType13Value) o).url == null : url.equals(((FieldType13Value) o).url));
    }
}
