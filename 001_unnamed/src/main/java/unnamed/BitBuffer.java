package unnamed;

/**
 * Reads and writes bit fields, most significant bit first, over a byte array.
 */
public class BitBuffer {
    private byte[] data;
    private int bitPosition;

    public BitBuffer(final byte[] data) {
        this(data, 0);
    }

    public BitBuffer(final byte[] data, final int offset) {
        this.data = data;
        this.bitPosition = offset * 8;
    }

    public boolean readBit() {
        return this.readBits(1) != 0;
    }

    public int readBits(final int count) {
        int value = 0;
        for (int i = 0; i < count; i++, this.bitPosition++) {
            value = (value << 1) | ((this.data[this.bitPosition >> 3] >> (7 - (this.bitPosition & 7))) & 1);
        }
        return value;
    }

    public void writeBit(final boolean bit) {
        this.writeBits(bit ? 1 : 0, 1);
    }

    public void writeBits(final int value, final int count) {
        for (int i = count - 1; i >= 0; i--, this.bitPosition++) {
            int mask = 0x80 >> (this.bitPosition & 7);
            if (((value >> i) & 1) != 0) {
                this.data[this.bitPosition >> 3] |= mask;
            } else {
                this.data[this.bitPosition >> 3] &= ~mask;
            }
        }
    }

    /** Moves on to the next byte boundary. */
    public void byteAlign() {
        this.bitPosition = (this.bitPosition + 7) & ~7;
    }

    /** Ends a read or write: the rest of the current byte belongs to it. */
    public void finish() {
        this.byteAlign();
    }

    public int getBitPosition() {
        return this.bitPosition;
    }
}
