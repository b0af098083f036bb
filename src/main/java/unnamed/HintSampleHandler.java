package unnamed;

import java.io.IOException;

public class HintSampleHandler extends AbstractSampleHandler {

    static {
        // Loads I4yl when this class initializes. It is not part of this program; the failure is ignored.
        try {
            Class.forName("unnamed.I4yl");
        } catch (Exception e) {
        }
    }

    public SampleProcessor createHandler(
        int trackType,
        MediaFile sampleReader,
        SampleContext sampleClock,
        Track track,
        FrameBuffers sharedFrames
        ) throws IOException {
        SampleProcessor handler = null;
        switch (trackType) {
            // Only track type 5 yields a HintSampleProcessor, built with the track's sample
            // description. Other types return null.
            case 5:
                handler = new HintSampleProcessor(sampleReader,
                        track.getEntry().getConfig(), sampleClock, sharedFrames);
                break;
            default:
                break;
        }
        return handler;
    }

}
