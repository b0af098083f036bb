package unnamed;

import java.awt.Image;

/**
 * Where single-buffered frames (I4w4) take each whole frame from.
 */
public interface FrameSnapshot {
    Image getImage();

    int getWidth();

    int getHeight();

    boolean isTransparent();

    boolean isKeyframe();
}
