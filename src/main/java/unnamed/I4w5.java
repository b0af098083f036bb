/*
 * Builds a SampleEntryProcessor for track type 4 from the track entry's config; any other type
 * gets null.
 */
package unnamed;

import java.io.IOException;

public class I4w5 extends AbstractSampleHandler {

    public SampleProcessor createHandler(
        int trackType,
        MediaFile sampleReader,
        SampleContext sampleClock,
        Track track,
        FrameBuffers sharedFrames
        ) throws IOException {
        SampleEntryProcessor handler = null;
        switch (trackType) {
            case 4:
                // The cast needs the entry config to be a SampleDescription; any other type throws
                // ClassCastException.
                SampleDescription description = (SampleDescription) track.getEntry().getConfig();
                handler = new SampleEntryProcessor(sampleReader, sampleClock, sharedFrames, description);
                break;
            default:
                break;
        }
        return handler;
    }

}
