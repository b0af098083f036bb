package unnamed;

/**
 * One media track as read from a media file, and as handed to Mp4Writer.
 */
public class Track
{
    private int trackId = 0;
    private int mediaType;
    private int objectType;
    private SampleFormat entry;
    private TrackSettings settings = new TrackSettings();

    // Read by Mp4Writer: the file the sample offsets point into, and the sample entry fields.
    String source;
    byte[] decoderConfig;
    int width;
    int height;
    int channelCount = 2;
    int sampleRate;

    Track(String source, int mediaType, int objectType, SampleFormat entry, int timescale)
    {
        this.source = source;
        this.mediaType = mediaType;
        this.objectType = objectType;
        this.entry = entry;
        this.settings.timescale = timescale;
        this.sampleRate = timescale;
    }

    public void setTrackId(int trackId)
    {
        this.trackId = trackId;
    }

    /** The id in the file the track was read from; 0 for an elementary stream until one is set. */
    public int getTrackId()
    {
        return trackId;
    }

    public TrackSettings getSettings()
    {
        return settings;
    }

    /** The MPEG-4 stream type: 4 visual, 5 audio. */
    public int getMediaType()
    {
        return mediaType;
    }

    /** The MPEG-4 object type indication (32 MPEG-4 video, 64 AAC, 107 MP3, ...). */
    public int getObjectType()
    {
        return objectType;
    }

    public SampleFormat getEntry()
    {
        return entry;
    }
}
