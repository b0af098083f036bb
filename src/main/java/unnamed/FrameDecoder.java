package unnamed;

import java.awt.Image;

/**
 * Turns a buffer of RGB pixels into an image: one per frame buffer of I4w3.
 */
public interface FrameDecoder {
    void configure(int height, int width);

    /** The pixel buffer, one int (0xAARRGGBB) a pixel, width a row. */
    int[] allocateBuffer();

    /** The image that shows the buffer. */
    Image createImage();

    /** Brings the image up to the buffer's pixels. */
    void decode();
}
