package unnamed;

/**
 * The sample description entry of a track: its decoder config and a type number, which is the
 * channel count of an audio entry and the visual object type of an MPEG-4 video entry (1 = simple).
 */
public class SampleFormat
{
    private ConfigBase config;
    private int type;

    public SampleFormat(ConfigBase config, int type)
    {
        this.config = config;
        this.type = type;
    }

    /** An AudioSpecificConfig (AAC), a SampleDescription (MPEG-4 video) or null. */
    public Object getConfig()
    {
        return config;
    }

    public int getType()
    {
        return type;
    }

    public int getChannelCount()
    {
        return type;
    }
}
