/*
 * Creates a TextSampleProcessor for track type 5. It passes on the track entry's config, the
 * sample clock and the shared frame buffers, and any other track type gets null.
 */
package unnamed;

import java.io.IOException;

public class TextSampleHandler extends AbstractSampleHandler {

    public SampleProcessor createHandler(
        int trackType,
        MediaFile sampleReader,
        SampleContext sampleClock,
        Track track,
        FrameBuffers sharedFrames
        ) throws IOException {
        SampleProcessor handler = null;
        switch (trackType) {
            case 5:
                handler = new TextSampleProcessor(sampleReader,
                        track.getEntry().getConfig(), sampleClock, sharedFrames);
                break;
            default:
                break;
        }
        return handler;
    }

}
