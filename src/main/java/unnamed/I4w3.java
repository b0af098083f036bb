package unnamed;

import java.awt.Image;
import java.awt.Insets;

/**
 * Double buffering scheme for compressed image frames. At any point
 * in time it holds two image buffers: the AWT Image handed out for
 * rendering, and a second buffer the next frame is decoded into.
 * Loaded by name from Mpeg4HandlerFactory.
 */
public class I4w3
    extends FrameBufferBase
{

    /**
     * Inset dimensions
     */
    private int insetTop, insetLeft;
    private int insetBottom, insetRight;
    /**
     * The FrameSource provides access to compressed frame data.
     */
    private FrameSource frameSource;

    /**
     * Indicates the index of the front buffer
     */
    private int frontIndex;
    /**
     * Stores per frame frameData
     */
    private final int[][] frameData = new int[2][];
    /**
     * Stores per frame decoders
     */
    private final FrameDecoder[] decoders = new FrameDecoder[2];
    /**
     * Stores per frame decompressed images
     */
    private final Image[] images = new Image[2];
    /**
     * State of each buffer: 0 free, 1 decode started, 2 advanced to
     */
    private final int[] states = new int[2];
    /**
     * Flags indicating that the frame buffer is being paused
     */
    private boolean paused = false;
    /**
     * Flags indicating that an advance of the back buffer is being deferred.
     */
    private boolean pendingAdvance = false;
    /**
     * Flags indicating that the first advance has happened.
     */
    private boolean initialized = false;
    /**
     * Counts the number of frames available
     */
    public int frameCount;
    /**
     * The decoder class instantiated for each buffer
     */
    private static Class decoderClass;
    /**
     * Renders frame regions into pixel buffers
     */
    private static FrameRenderer renderer = null;
    /**
     * Indicates whether the classes have been loaded
     */
    private static boolean classesLoaded = false;

    static {
        loadClasses();
    }

    /**
     * Advances the double buffered frames to the next decoded frame.
     */
    public synchronized void advance() {
        // Only a buffer whose decode has started (state 1) can be advanced. States are 0 free, 1
        // decode started, 2 advanced.
        if (states[frontIndex] != 1) {
            return;
        }
        if (paused) {
            // While paused, the advance is remembered and replayed by resume.
            pendingAdvance = true;
        } else {
            states[frontIndex] = 2;
            // After the swap, the advanced buffer sits at 1 - frontIndex and decodeNext fills the
            // new front.
            frontIndex = 1 - frontIndex;
            adjustCount(true);
            // The base state is reset once, on the first advance only.
            if (initialized == false) {
                reset();
                initialized = true;
            }
        }
    }

    /**
     * Suspends any advance
     */
    public synchronized void pause() {
        paused = true;
    }

    /**
     * Resume any buffer advance
     */
    public synchronized void resume() {
        paused = false;
        if (pendingAdvance) {
            // advance is synchronized, and Java monitors are re-entrant, so calling it while
            // holding the lock is allowed.
            this.advance();
            pendingAdvance = false;
        }
    }

    /**
     * Return the current image, which is the decoded buffer
     */
    public synchronized Image getImage() {
        if (initialized) {
            // The last advanced frame is at 1 - frontIndex. If the other buffer holds an older
            // advanced frame too, that one is released. The shown buffer is then set back to 0 and
            // the count lowered.
            if (hasFrames() && states[1 - frontIndex] == 2) {
                if (frameCount > 1 && states[frontIndex] == 2) {
                    adjustCount(false);
                    states[frontIndex] = 0;
                }
                adjustCount(false);
                states[1 - frontIndex] = 0;
            }
            // The returned image belongs to a buffer now in state 0. Its pixels remain until
            // decodeNext reuses that buffer.
            return images[1 - frontIndex];
        } else {
            return super.getImage();
        }
    }

    public boolean isTransparent() {
        return frameSource.isDecoding();
    }

    /**
     * Returns true if frame buffer has at least one decoded frame in it.
     */
    public boolean hasFrames() {
        return (frameCount > 0);
    }

    public boolean isKeyframe() {
        return frameSource.isLooping();
    }

    /**
     * Renders a frame region into the given pixel buffer, using the
     * primary buffer if present and the alternate one otherwise.
     */
    private final void renderFrame(FrameRegion frameData, int[] buffer) {
        if (renderer == null) {
            return;
        }
        if (frameData.getBuffer() != null) {
            renderer.render(insetTop, insetLeft, insetBottom, insetRight,
                    frameData.getBuffer(), frameData.getStride(),
                    frameData.getOffset(), buffer);
        } else if (frameData.getAltBuffer() != null) {
            renderer.render(insetTop, insetLeft, insetBottom, insetRight,
                    frameData.getAltBuffer(), frameData.getAltStride(),
                    frameData.getAltOffset(), buffer);
        }
    }

    /**
     * Returns the state of the front buffer.
     */
    private synchronized int frontState() {
        return states[frontIndex];
    }

    /**
     * Decode the next compressed frame into the front index buffer
     */
    public void decodeNext() {
        // A failed or missing init leaves top or left at 0, which turns decoding off.
        if (insetTop <= 0 || insetLeft <= 0) {
            return;
        }
        synchronized (this) {
            if (states[frontIndex] == 2) {
                return;
            }
        }
        if (frontState() == 1) {
            // Wait a while for the buffer state to change
            // before dropping this frame.
            int ticksWaiting = 0;
            // Polls every 5 ms. After seven sleeps, about 35 ms, the frame is dropped.
            while (frontState() == 1) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }
                if (ticksWaiting > 5) {
                    return;
                }
                ++ticksWaiting;
            }
        }
        final int index;
        synchronized (this) {
            if (states[frontIndex] != 0) {
                return;
            }
            index = frontIndex;
        }
        // When fillBuffer returns false, the frame is rendered from the source's region into the
        // buffer instead.
        if (frameSource.fillBuffer(frameData[index]) == false) {
            renderFrame(frameSource.getFrame(), frameData[index]);
        }
        decoders[index].decode();
        setDecoding(true);
        // Setting state 1 after decode is what lets advance swap this buffer in.
        synchronized (this) {
            states[index] = 1;
        }
    }

    /**
     * Adjust the frame count when a new frame is added or removed.
     */
    public void adjustCount(boolean increment) {
        // Callers in advance and getImage already hold the lock.
        frameCount += (increment ? 1 : -1);
    }

    /**
     * This method initializes an instance of this class.
     *
     * @param bounds The size of the rendering surface is passed to initialize
     * the rendering component.
     * @param source The source for compressed image data
     */
    public void init(Object bounds, Object source) {
        if (!(bounds instanceof Insets) ||
                !(source instanceof FrameSource)) {
            return;
        }
        if (decoderClass == null) {
            return;
        }
        insetTop = ((Insets) bounds).top;
        insetLeft = ((Insets) bounds).left;
        insetBottom = ((Insets) bounds).bottom;
        insetRight = ((Insets) bounds).right;
        // Zero or negative bottom and right fall back to top and left. For example,
        // Insets(120,160,0,0) configures the decoders at 120 by 160.
        if (insetBottom <= 0) {
            insetBottom = insetTop;
        }
        if (insetRight <= 0) {
            insetRight = insetLeft;
        }
        frameSource = (FrameSource) source;
        frontIndex = 0;

        // Each of the two buffers gets its own decoder, data buffer and image.
        int index = 0;
        try {
            while (index < 2) {
                decoders[index] = (FrameDecoder) decoderClass.newInstance();
                decoders[index].configure(insetBottom, insetRight);
                frameData[index] = decoders[index].allocateBuffer();
                images[index] = decoders[index].createImage();
                ++index;
            }
            return;
        } catch (Exception e) {
        }
        // Any failure zeroes top and left, so decodeNext returns at once.
        insetLeft = 0;
        insetTop  = 0;
    }

    /**
     * Load the decoder and renderer classes.
     */
    public static void loadClasses() {
        if (classesLoaded) return;
        // Set first, so loading is tried once even when a class is missing.
        classesLoaded = true;

        // Try to load the platform decoder class
        if (decoderClass == null && Platform.isAvailable()) {
            try {
                // The platform decoder is kept only if a test instance configures at 10 by 10.
                // Otherwise the generic decoder below is tried.
                decoderClass = Class.forName("unnamed.I4aat");
                // Check that an instance can be configured
                ((FrameDecoder) decoderClass.newInstance()).configure(10, 10);
            } catch (Throwable t) {
                decoderClass = null;
            }
        }

        // Not supported, so try to load the generic
        // decoder class.
        if (decoderClass == null) {
            try {
                decoderClass = Class.forName("unnamed.I4aau");
            } catch (Exception e) {
                decoderClass = null;
            }
        }

        // Now try to load the renderer (when available)
        if (renderer == null) {
            try {
                // Optional. On failure, renderer stays null.
                renderer = (FrameRenderer) Class.forName("unnamed.I4aav").newInstance();
                renderer.initialize();
            } catch (Exception e) {
            }
        }
    }
}
