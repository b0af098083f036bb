/*
 * Decodes each sample's bytes with ImageIO into one BufferedImage, then advances the frame
 * buffers. The getters report on the latest decoded image and the current sample.
 */
package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Decodes a still-image track's samples (JPEG) into single-buffered frames (I4w4), which take each
 * image whole.
 */
public class VisualSampleProcessor extends SampleProcessor implements FrameSnapshot {
    /**
     * Null until process has decoded a sample.
     */
    private BufferedImage image;

    /** Images are decoded in memory, without a cache file. */
    public static void initialize() {
        // Applies to every ImageIO call in the JVM, not just this class.
        ImageIO.setUseCache(false);
    }

    public VisualSampleProcessor(MediaFile reader, SampleContext clock, FrameBuffers frames) {
        super(reader, clock, frames);
        frames.init(null, this);
    }

    /**
     * ImageIO.read returns null when no reader recognizes the bytes; that becomes an IOException,
     * and frames.advance is then skipped.
     */
    protected void process(Sample sample) throws IOException {
        super.process(sample);
        image = ImageIO.read(new ByteArrayInputStream(sample.data));
        if (image == null) {
            throw new IOException("sample " + sample.index + " is not an image");
        }
        frames.advance();
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public boolean isTransparent() {
        return image.getColorModel().hasAlpha();
    }

    /**
     * Tests bit 0 of the current sample's flags: flags 3 gives true, 2 gives false.
     */
    public boolean isKeyframe() {
        return (getCurrent().flags & 1) != 0;
    }
}
