package unnamed;

/**
 * AAC program config element: the channel elements of one program, read and written field by field.
 */
public class ProgramConfig {
    private int tag;
    private int audioObjectType;
    private int frequencyIndex;
    // Element counts: front, side, back, lfe, assoc data, valid cc.
    private int[] counts = new int[6];
    private int monoMixdown = -1;
    private int stereoMixdown = -1;
    private int matrixMixdown = -1;
    // One entry per element: the is_cpe / is_ind_sw flag and the 4-bit tag, or the tag alone.
    private int[] elements = new int[0];
    private int padding;
    private byte[] comment = new byte[0];

    private static final int[] COUNT_BITS = { 4, 4, 4, 2, 3, 4 };

    public void setFrequencyIndex(final int frequencyIndex) {
        this.frequencyIndex = frequencyIndex;
    }

    public void setAudioObjectType(final int audioObjectType) {
        this.audioObjectType = audioObjectType;
    }

    /** Front, side and back elements and the valid cc elements carry a flag before their tag. */
    private boolean hasFlag(final int element) {
        int n = this.counts[0] + this.counts[1] + this.counts[2];
        return element < n || element >= n + this.counts[3] + this.counts[4];
    }

    private int optional(final BitBuffer bb, final int bits) {
        return bb.readBit() ? bb.readBits(bits) : -1;
    }

    public void read(final BitBuffer bb) {
        this.tag = bb.readBits(4);
        this.audioObjectType = bb.readBits(2) + 1;
        this.frequencyIndex = bb.readBits(4);
        int total = 0;
        for (int i = 0; i < 6; i++) {
            this.counts[i] = bb.readBits(COUNT_BITS[i]);
            total += this.counts[i];
        }
        this.monoMixdown = this.optional(bb, 4);
        this.stereoMixdown = this.optional(bb, 4);
        this.matrixMixdown = this.optional(bb, 3);
        this.elements = new int[total];
        for (int i = 0; i < total; i++) {
            this.elements[i] = bb.readBits(this.hasFlag(i) ? 5 : 4);
        }
        int before = bb.bitPosition();
        bb.byteAlign();
        this.padding = bb.bitPosition() - before;
        this.comment = new byte[bb.readBits(8)];
        for (int i = 0; i < this.comment.length; i++) {
            this.comment[i] = (byte) bb.readBits(8);
        }
    }

    private void writeOptional(final BitBuffer bb, final int value, final int bits) {
        bb.writeBit(value >= 0);
        if (value >= 0) {
            bb.writeBits(value, bits);
        }
    }

    public void write(final BitBuffer bb) {
        bb.writeBits(this.tag, 4);
        bb.writeBits(this.audioObjectType - 1, 2);
        bb.writeBits(this.frequencyIndex, 4);
        for (int i = 0; i < 6; i++) {
            bb.writeBits(this.counts[i], COUNT_BITS[i]);
        }
        this.writeOptional(bb, this.monoMixdown, 4);
        this.writeOptional(bb, this.stereoMixdown, 4);
        this.writeOptional(bb, this.matrixMixdown, 3);
        for (int i = 0; i < this.elements.length; i++) {
            bb.writeBits(this.elements[i], this.hasFlag(i) ? 5 : 4);
        }
        bb.byteAlign();
        bb.writeBits(this.comment.length, 8);
        for (int i = 0; i < this.comment.length; i++) {
            bb.writeBits(this.comment[i], 8);
        }
    }

    public int bitLength() {
        int bits = 31 + 3 + this.padding + 8 + 8 * this.comment.length;
        bits += (this.monoMixdown >= 0 ? 4 : 0) + (this.stereoMixdown >= 0 ? 4 : 0) + (this.matrixMixdown >= 0 ? 3 : 0);
        for (int i = 0; i < this.elements.length; i++) {
            bits += this.hasFlag(i) ? 5 : 4;
        }
        return bits;
    }

    /** The channel count: two for each channel pair element, one for every other front, side, back or lfe element. */
    public int getSectionCount() {
        int channels = 0;
        for (int i = 0; i < this.getFrameCount(); i++) {
            channels += (i < this.getFrameCount() - this.counts[3] && (this.elements[i] & 0x10) != 0) ? 2 : 1;
        }
        return channels;
    }

    /** The number of front, side, back and lfe elements. */
    public int getFrameCount() {
        return this.counts[0] + this.counts[1] + this.counts[2] + this.counts[3];
    }

    /** The number of assoc data and valid cc elements. */
    public int getHeaderCount() {
        return this.counts[4] + this.counts[5];
    }
}
