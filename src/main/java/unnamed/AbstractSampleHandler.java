package unnamed;

import java.io.IOException;

/**
 * Hands a track's samples to the processor its stream type asks for (createHandler).
 */
public abstract class AbstractSampleHandler {
    private SampleProcessor processor;

    /** Makes the track's processor; throws IOException when this handler has none for its stream type. */
    public void init(Track track, MediaFile reader, SampleContext clock, FrameBuffers frames) throws IOException {
        processor = createHandler(track.getMediaType(), reader, clock, track, frames);
        if (processor == null) {
            throw new IOException("no sample processor for stream type " + track.getMediaType());
        }
    }

    public SampleProcessor getProcessor() {
        return processor;
    }

    public abstract SampleProcessor createHandler(int trackType, MediaFile sampleReader, SampleContext sampleClock,
            Track track, FrameBuffers sharedFrames) throws IOException;
}
