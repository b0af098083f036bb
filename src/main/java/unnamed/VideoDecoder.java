package unnamed;

import java.awt.Dimension;

/**
 * A video decoder as I4q4 loads it by name: configured with the stream's decoder specific info,
 * then given access units; the decoded picture is had as RGB pixels or as YUV planes.
 */
public interface VideoDecoder {
    void init();

    void configure(byte[] specificInfo);

    /** Reads the stream headers; false when they hold no MPEG-4 video object layer (a short-header stream). */
    boolean decodeSpecificInfo(byte[] data, int offset, int length);

    int getBytesDecoded();

    /** Decodes one access unit; 0 on success. */
    int decode(byte[] data, int offset, int length);

    /** The size of the decoded planes. */
    Dimension getFrameSize();

    /** The size of the picture to show, at most the frame size. */
    Dimension getDisplaySize();

    /** Fills the pixels with the picture as RGB, or returns false when only getNativeImage has it. */
    boolean fillRgbPixels(int[] pixels);

    NativeImage getNativeImage();
}
