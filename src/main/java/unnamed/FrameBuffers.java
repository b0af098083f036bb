package unnamed;

import java.awt.Image;

/**
 * The decoded frames of a track: a sample processor puts frames in (decodeNext, advance), the
 * renderer takes the current one out (getImage).
 */
public interface FrameBuffers {
    /** bounds gives the frame size where the frames need one; source is where the frames come from. */
    void init(Object bounds, Object source);

    /** Decodes the source's next frame into a free buffer. */
    void decodeNext();

    /** Makes the last frame put in the current one. */
    void advance();

    void pause();

    void resume();

    Image getImage();

    boolean isTransparent();

    boolean isKeyframe();
}
