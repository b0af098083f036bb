package unnamed;

import java.io.IOException;

/**
 * Takes a track's samples from its reader as the clock reaches their composition times and hands
 * each to process.
 */
public class SampleProcessor {
    protected MediaFile reader;
    protected SampleContext clock;
    protected FrameBuffers frames;
    private Sample next;
    private Sample current;

    public SampleProcessor(MediaFile reader, SampleContext clock, FrameBuffers frames) {
        this.reader = reader;
        this.clock = clock;
        this.frames = frames;
    }

    /** Processes the samples due by the clock's time; returns how many, or -1 once the track has ended. */
    public int processDue() throws IOException {
        int count = 0;
        while (true) {
            if (next == null) {
                next = reader.readSample();
            }
            if (next == null) {
                return (count == 0) ? -1 : count;
            }
            if (next.compositionTime > clock.getTime()) {
                return count;
            }
            process(next);
            next = null;
            count++;
        }
    }

    /** Makes the sample the current one. */
    protected void process(Sample sample) throws IOException {
        current = sample;
    }

    /** The last sample processed, or null. */
    public Sample getCurrent() {
        return current;
    }
}
