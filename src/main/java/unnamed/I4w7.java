/*
 * Supplies the sample processor for the handler Mpeg4HandlerFactory picks for sample type 109,
 * whose frame buffers are I4w4. createHandler passes the reader, the clock and the shared frame
 * buffers to a PngSampleProcessor.
 */
package unnamed;

public class I4w7 extends AbstractSampleHandler {

    public SampleProcessor createHandler(
        int trackType,
        MediaFile sampleReader,
        SampleContext sampleClock,
        Track track,
        FrameBuffers sharedFrames
        ) {
        SampleProcessor handler = null;
        // Only track type 4 gets an PngSampleProcessor. Any other type returns null.
        switch (trackType) {
            case 4:
                handler = new PngSampleProcessor(sampleReader, sampleClock, sharedFrames);
                break;
            default:
                break;
        }
        return handler;
    }

}
