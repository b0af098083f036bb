package unnamed;

import java.awt.Image;

/**
 * Single buffered frames taking each image from a FrameSnapshot.
 * Loaded by name from Mpeg4HandlerFactory.
 */
public class I4w4
    extends FrameBufferBase
{

    /**
     * Currently rendered image frame
     */
    private Image currentImage;
    /**
     * Currently rendered frame dimensions
     */
    private int width, height;
    /**
     * Currently rendered frame transparency
     */
    private boolean transparent;
    /**
     * Currently rendered frame keyframe
     */
    private boolean keyframe;
    /**
     * Pending image frame
     */
    private Image pendingImage;
    /**
     * Pending frame dimensions
     */
    private int pendingWidth, pendingHeight;
    /**
     * Pending frame transparency
     */
    private boolean pendingTransparent;
    /**
     * Pending frame keyframe
     */
    private boolean pendingKeyframe;

    private FrameSnapshot source;
    /**
     * Flags indicating that updates are being deferred.
     */
    private boolean deferred = false;
    /**
     * Whether or not a pending update is stored
     */
    private boolean hasDeferred = false;
    /**
     * Whether or not the primary attributes have been updated
     */
    private boolean ready = false;

    /**
     * Takes the current frame from the source, or stores it as pending
     * while updates are deferred.
     */
    public synchronized void advance() {
        // While deferred, only the newest frame is kept and earlier pending values are
        // overwritten. The count is not changed.
        if (deferred){
            hasDeferred = true;
            pendingImage = source.getImage();
            pendingWidth = source.getWidth();
            pendingHeight = source.getHeight();
            pendingTransparent = source.isTransparent();
            pendingKeyframe = source.isKeyframe();
        } else {
            currentImage = source.getImage();
            // A size change resets the base state before the new dimensions are stored.
            if (width != source.getWidth() || height != source.getHeight()) {
                reset();
                width = source.getWidth();
                height = source.getHeight();
            }
            transparent = source.isTransparent();
            keyframe = source.isKeyframe();
            ready = true;
            // Each applied frame raises the count by one, and each getImage call lowers it.
            adjustCount(true);
        }
    }

    /**
     * Suspends any updates.
     */
    public synchronized void pause() {
        deferred = true;
    }

    /**
     * Resumes updates and applies a pending one.
     */
    public synchronized void resume() {
        deferred = false;
        if (hasDeferred) {
            // Applies the stored frame the same way advance does, including the reset on a size
            // change.
            currentImage = pendingImage;
            if (width != pendingWidth || height != pendingHeight) {
                reset();
                width = pendingWidth;
                height = pendingHeight;
            }
            transparent = pendingTransparent;
            keyframe = pendingKeyframe;
            ready = true;
            adjustCount(true);
            hasDeferred = false;
        }
    }

    /**
     * Provides access to the current image.
     */
    public Image getImage() {
        // Before the first applied frame, the base image is returned and the count left alone.
        // After that, every call lowers the count, even for a repeated image.
        if (ready) {
            adjustCount(false);
            return currentImage;
        } else {
            return super.getImage();
        }
    }

    public boolean isTransparent() {
        return transparent;
    }

    public boolean isKeyframe() {
        return keyframe;
    }

    /**
     * This method initializes an instance of this class.
     *
     * @param bounds unused
     * @param source The source of image frames
     */
    public void init(Object bounds, Object source) {
        // Any other source type is ignored and leaves source unset.
        if (source instanceof FrameSnapshot) {
            this.source = (FrameSnapshot) source;
        }
    }
}
