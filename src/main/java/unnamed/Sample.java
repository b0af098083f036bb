package unnamed;

/**
 * One access unit of a media file: where it lies in the file and when it plays.
 */
public class Sample
{
    public int index;
    public int size;
    /** Offset of the sample's bytes in the file the track's samples come from. */
    public long offset;
    /** 1 for a sync (key) sample. */
    public int flags;
    /** Start and duration in ticks of the track's timescale. */
    public long startTicks = -1;
    public long durationTicks = -1;
    public long startMs;
    public long endMs;
    /** Start in milliseconds. */
    public long compositionTime;
    /** The bytes, filled by MediaFile.readSample. */
    public byte[] data;
}
