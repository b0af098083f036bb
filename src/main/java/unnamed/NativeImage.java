package unnamed;

/**
 * A decoded picture as YUV 4:2:0 planes (one byte a sample, the chroma planes half as wide and
 * high as the luma plane).
 */
public class NativeImage {
    private byte[] y;
    private byte[] u;
    private byte[] v;

    public NativeImage(byte[] y, byte[] u, byte[] v) {
        this.y = y;
        this.u = u;
        this.v = v;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getU() {
        return u;
    }

    public byte[] getV() {
        return v;
    }

    /** The planes of a picture kept in a decoder's second buffer; this one has only the first. */
    public byte[] getAltY() {
        return null;
    }

    public byte[] getAltU() {
        return null;
    }

    public byte[] getAltV() {
        return null;
    }
}
