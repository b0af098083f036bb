package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.IOException;

/**
 * Decodes an MPEG-4 video track's samples with the video decoder "I4aas" into double-buffered
 * frames (I4w3), which render the decoded YUV frame to RGB.
 */
public class SampleEntryProcessor extends SampleProcessor implements FrameSource {
    private static Class decoderClass;
    private VideoDecoder decoder;
    private boolean decoding;

    /** Loads the video decoder class once. */
    public static void initialize() {
        if (decoderClass == null) {
            try {
                decoderClass = Class.forName("unnamed.I4aas");
            } catch (ClassNotFoundException e) {
            }
        }
    }

    /** description is the video's config as read from the track's headers, which the decoder is given. */
    public SampleEntryProcessor(MediaFile reader, SampleContext clock, FrameBuffers frames,
            SampleDescription description) throws IOException {
        super(reader, clock, frames);
        initialize();
        try {
            decoder = (VideoDecoder) decoderClass.newInstance();
        } catch (Exception e) {
            throw new IOException("no video decoder: " + e);
        }
        decoder.init();
        decoder.configure(reader.getTrack().decoderConfig);
        Dimension frame = decoder.getFrameSize();
        // The frames get the plane size, and show the picture size the config gives.
        frames.init(new Insets(frame.height, frame.width, description.height, description.width), this);
    }

    protected void process(Sample sample) throws IOException {
        super.process(sample);
        decoding = true;
        if (decoder.decode(sample.data, 0, sample.size) == 0) {
            frames.decodeNext();
            frames.advance();
        }
        decoding = false;
    }

    public boolean isDecoding() {
        return decoding;
    }

    public boolean isLooping() {
        return (getCurrent().flags & 1) != 0;
    }

    public boolean fillBuffer(int[] pixels) {
        return decoder.fillRgbPixels(pixels);
    }

    public FrameRegion getFrame() {
        NativeImage image = decoder.getNativeImage();
        return new FrameRegion(new byte[][] {image.getY(), image.getU(), image.getV()},
                decoder.getFrameSize().width, 0);
    }
}
