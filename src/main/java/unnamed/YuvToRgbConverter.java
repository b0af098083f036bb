package unnamed;

/**
 * Turns YUV 4:2:0 planes of a width x height frame into RGB pixels of its displayWidth x
 * displayHeight top left part, one int (0xAARRGGBB) a pixel, displayWidth a row.
 */
public interface YuvToRgbConverter {
    void init();

    void convert(int width, int height, int displayWidth, int displayHeight, byte[] y, byte[] u, byte[] v, int[] rgb);
}
