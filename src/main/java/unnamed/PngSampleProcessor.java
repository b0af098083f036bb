package unnamed;

/**
 * The processor I4w7 makes for PNG tracks (object type 109): their samples are images, decoded as
 * the JPEG ones are.
 */
public class PngSampleProcessor extends VisualSampleProcessor {
    public PngSampleProcessor(MediaFile reader, SampleContext clock, FrameBuffers frames) {
        super(reader, clock, frames);
    }
}
