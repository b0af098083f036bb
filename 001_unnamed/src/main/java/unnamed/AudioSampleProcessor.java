package unnamed;

/**
 * The processor I4w7 makes for PNG tracks (object type 109): their samples are images, decoded as
 * the JPEG ones are.
 */
public class AudioSampleProcessor extends VisualSampleProcessor {
    public AudioSampleProcessor(MediaFile reader, SampleContext clock, FrameBuffers frames) {
        super(reader, clock, frames);
    }
}
