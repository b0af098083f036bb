package unnamed;

import java.awt.Image;

/**
 * Base of the frame buffers: the count of frames put in and not yet taken, and whether a frame is
 * being decoded.
 */
public abstract class FrameBufferBase implements FrameBuffers {
    private int count;
    private boolean decoding;

    /** The image before the first frame: none. */
    public Image getImage() {
        return null;
    }

    /** Starts the count again, as at the first frame or a new frame size. */
    public void reset() {
        count = 0;
        decoding = false;
    }

    public void setDecoding(boolean decoding) {
        this.decoding = decoding;
    }

    public void adjustCount(boolean increment) {
        count += (increment ? 1 : -1);
    }

    /** Frames that take each frame whole from their source in advance have nothing to decode. */
    public void decodeNext() {
    }
}
