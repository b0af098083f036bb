package unnamed;

/**
 * A sample handed to a TrackWriter: its bytes lie at offset in the track's source file; start and
 * end are in seconds (the writer times the samples by their starts and the track's duration).
 */
public class SampleEntry
{
    int index;
    int size;
    double start;
    double end;
    long offset;
    int flags;

    public SampleEntry(int index, int size, double start, double end, long offset, int flags)
    {
        this.index = index;
        this.size = size;
        this.start = start;
        this.end = end;
        this.offset = offset;
        this.flags = flags;
    }
}
