package unnamed;

/**
 * Where double-buffered frames (I4w3) get their pixels: straight as RGB, or as a YUV frame to render.
 */
public interface FrameSource {
    boolean isDecoding();

    /** I4w3 reads it as whether the frame is a key frame. */
    boolean isLooping();

    /** Fills the pixels with the frame as RGB, or returns false when only getFrame has it. */
    boolean fillBuffer(int[] pixels);

    FrameRegion getFrame();
}
