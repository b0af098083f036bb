package unnamed;

/**
 * Renders a frame's YUV 4:2:0 planes (planes[0..2], luma rows stride apart, the picture at offset
 * in the luma plane) of height x width into RGB pixels of its displayHeight x displayWidth part.
 */
public interface FrameRenderer {
    void initialize();

    void render(int height, int width, int displayHeight, int displayWidth, byte[][] planes, int stride, int offset,
            int[] rgb);
}
