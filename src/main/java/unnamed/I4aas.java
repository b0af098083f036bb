/*
 * Adapts the jcodec MPEG-4 decoder to VideoDecoder. init must run before decode, because it
 * creates the decoder. configure keeps the decoder specific info and parses it for the picture
 * size. Until one frame decodes, decode puts those header bytes in front of each access unit. A
 * successful decode records the frame and display sizes from the picture and turns its planes into
 * a NativeImage, which getNativeImage returns; fillRgbPixels always reports that no RGB is
 * available.
 */
package unnamed;

import java.awt.Dimension;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.codecs.mpeg4.MPEG4DecodingContext;
import org.jcodec.common.model.Picture;

/**
 * The MPEG-4 visual decoder loaded by name "I4aas", on the jcodec decoder. That decoder reads the
 * stream headers in front of the first access unit, so the configured headers go before it.
 */
public class I4aas implements VideoDecoder {
    private MPEG4Decoder decoder;
    private byte[] specificInfo = new byte[0];
    private boolean started;
    private int bytesDecoded;
    private Dimension frameSize = new Dimension(0, 0);
    private Dimension displaySize = new Dimension(0, 0);
    private NativeImage image;

    public void init() {
        decoder = new MPEG4Decoder();
        started = false;
        bytesDecoded = 0;
    }

    public void configure(byte[] specificInfo) {
        this.specificInfo = specificInfo;
        decodeSpecificInfo(specificInfo, 0, specificInfo.length);
    }

    public boolean decodeSpecificInfo(byte[] data, int offset, int length) {
        MPEG4DecodingContext context = new MPEG4DecodingContext();
        // When the range runs past the array's end, copyOfRange fills the extra four bytes with
        // zeros.
        try {
            // Zero bytes after the headers end a user data header that closes them.
            context.readHeaders(ByteBuffer.wrap(Arrays.copyOfRange(data, offset, offset + length + 4)));
        } catch (RuntimeException e) {
            return false;
        }
        // A header with no positive size counts as a failure and leaves the earlier sizes
        // unchanged.
        if (context.width <= 0 || context.height <= 0) {
            return false;
        }
        // The planes cover whole 16 x 16 macroblocks.
        frameSize = new Dimension((context.width + 15) & ~15, (context.height + 15) & ~15);
        // For example, 180 x 100 gives 192 x 112 planes while the display stays 180 x 100.
        displaySize = new Dimension(context.width, context.height);
        return true;
    }

    public int getBytesDecoded() {
        return bytesDecoded;
    }

    public int decode(byte[] data, int offset, int length) {
        ByteBuffer in = ByteBuffer.wrap(data, offset, length);
        int headers = 0;
        if (!started) {
            // Until one frame succeeds, every unit gets the configured headers in front of it, so
            // the decoder always sees them before the first picture.
            headers = specificInfo.length;
            byte[] all = new byte[headers + length];
            System.arraycopy(specificInfo, 0, all, 0, headers);
            System.arraycopy(data, offset, all, headers, length);
            in = ByteBuffer.wrap(all);
        }
        // Each plane buffer gets the full luma size, which also covers the smaller chroma planes;
        // the size comes from the last configure or the last decoded frame.
        int size = frameSize.width * frameSize.height;
        Picture picture;
        try {
            picture = decoder.decodeFrame(in, new byte[][] {new byte[size], new byte[size], new byte[size]});
        } catch (RuntimeException e) {
            picture = null;
        }
        // A return of 1 means failure, and that includes any runtime exception from the decoder;
        // started stays false, so the headers also go in front of the next unit.
        if (picture == null || picture.getWidth() == 0) {
            return 1;
        }
        started = true;
        // The count excludes any headers put in front: with 20 header bytes and a 1000-byte unit,
        // 5 bytes left over give 995.
        bytesDecoded = length - in.remaining();
        frameSize = new Dimension(picture.getWidth(), picture.getHeight());
        // With no crop, the display size keeps its earlier value.
        if (picture.getCrop() != null) {
            displaySize = new Dimension(picture.getCrop().getWidth(), picture.getCrop().getHeight());
        }
        image = new NativeImage(unsigned(picture.getPlaneData(0)), unsigned(picture.getPlaneData(1)),
                unsigned(picture.getPlaneData(2)));
        return 0;
    }

    /** The jcodec planes hold each sample less 128. */
    private static byte[] unsigned(byte[] plane) {
        byte[] b = new byte[plane.length];
        for (int i = 0; i < b.length; i++) {
            // Adding 128 maps -128..127 back to 0..255 within the byte's bits, so a stored -112
            // becomes 16.
            b[i] = (byte) (plane[i] + 128);
        }
        return b;
    }

    public Dimension getFrameSize() {
        return frameSize;
    }

    public Dimension getDisplaySize() {
        return displaySize;
    }

    public boolean fillRgbPixels(int[] pixels) {
        // Always false, because frames are only available as planes through getNativeImage.
        return false;
    }

    public NativeImage getNativeImage() {
        return image;
    }
}
