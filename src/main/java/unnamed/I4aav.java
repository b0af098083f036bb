/*
 * init fills the tables, which must be done before any conversion. Both entry points then run one
 * shared loop that reads, for each pixel, the chroma sample of its 2 x 2 block and writes opaque
 * packed ARGB with display-width rows.
 */
package unnamed;

/**
 * YUV to RGB converter (ITU-R BT.601, luma 16..235, chroma 16..240 around 128), loaded by name as
 * the converter of I4q4 and the renderer of I4w3. The tables hold each sample's part of R, G and B
 * in 1/256 steps.
 */
public class I4aav implements YuvToRgbConverter, FrameRenderer {
    private final int[] luma = new int[256];
    private final int[] redV = new int[256];
    private final int[] greenU = new int[256];
    private final int[] greenV = new int[256];
    private final int[] blueU = new int[256];

    public void init() {
        for (int i = 0; i < 256; i++) {
            // The +128 rounds when clip shifts the sum right by 8; for example, Y 235 gives
            // 298*219+128 = 65390, which becomes 255.
            luma[i] = 298 * (i - 16) + 128;
            redV[i] = 409 * (i - 128);
            greenU[i] = -100 * (i - 128);
            greenV[i] = -208 * (i - 128);
            blueU[i] = 516 * (i - 128);
        }
    }

    public void initialize() {
        init();
    }

    public void convert(int width, int height, int displayWidth, int displayHeight, byte[] y, byte[] u, byte[] v,
            int[] rgb) {
        // The planes here have no padding: luma rows are width apart, and chroma rows are half the
        // width apart, rounded up.
        convert(displayWidth, displayHeight, y, u, v, 0, width, 0, (width + 1) / 2, rgb);
    }

    public void render(int height, int width, int displayHeight, int displayWidth, byte[][] planes, int stride,
            int offset, int[] rgb) {
        int chromaStride = (stride + 1) / 2;
        // Halves the row and column of the luma offset: with offset 136 and stride 64, that is row
        // 2 and column 8, which gives chroma 1*32+4 = 36.
        int chromaOffset = (offset / stride) / 2 * chromaStride + (offset % stride) / 2;
        convert(displayWidth, displayHeight, planes[0], planes[1], planes[2], offset, stride, chromaOffset,
                chromaStride, rgb);
    }

    private void convert(int width, int height, byte[] y, byte[] u, byte[] v, int lumaOffset, int lumaStride,
            int chromaOffset, int chromaStride, int[] rgb) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int l = luma[y[lumaOffset + row * lumaStride + col] & 0xFF];
                int c = chromaOffset + (row / 2) * chromaStride + col / 2;
                int cb = u[c] & 0xFF;
                int cr = v[c] & 0xFF;
                // Output rows are the display width apart, and the alpha byte is always set.
                rgb[row * width + col] = 0xFF000000 | (clip(l + redV[cr]) << 16)
                        | (clip(l + greenU[cb] + greenV[cr]) << 8) | clip(l + blueU[cb]);
            }
        }
    }

    private static int clip(int value) {
        // A sum below 0 gives 0 and one above 0xFFFF gives 255; any other sum gives its top byte,
        // which drops the 1/256 fraction.
        return (value < 0) ? 0 : (value > 0xFFFF) ? 255 : value >> 8;
    }
}
