package unnamed;

/**
 * A decoded frame as YUV 4:2:0 planes, luma rows stride apart, the picture at offset in the luma
 * plane.
 */
public class FrameRegion {
    private byte[][] planes;
    private int stride;
    private int offset;

    public FrameRegion(byte[][] planes, int stride, int offset) {
        this.planes = planes;
        this.stride = stride;
        this.offset = offset;
    }

    public byte[][] getBuffer() {
        return planes;
    }

    public int getStride() {
        return stride;
    }

    public int getOffset() {
        return offset;
    }

    /** The planes of a frame kept in a decoder's second buffer; this region has only the first. */
    public byte[][] getAltBuffer() {
        return null;
    }

    public int getAltStride() {
        return 0;
    }

    public int getAltOffset() {
        return 0;
    }
}
