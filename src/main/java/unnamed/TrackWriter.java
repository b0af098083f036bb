package unnamed;

/**
 * Collects the samples of one track for Mp4Writer.
 */
public class TrackWriter
{
    private TrackOutput output;

    TrackWriter(Track track)
    {
        output = new TrackOutput(track);
    }

    public void addSample(SampleEntry sample)
    {
        output.samples.add(sample);
    }

    /** The track's duration in seconds: the end of its last sample. */
    public void setDuration(double seconds)
    {
        output.duration = seconds;
    }

    public TrackOutput build()
    {
        return output;
    }
}
