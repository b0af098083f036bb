package unnamed;

/**
 * MPEG-4 video decoder config: the headers before the first VOP, of which the video object layer
 * header gives the object type, the time resolution and the frame size.
 */
public class SampleDescription extends ConfigBase
{
    private SampleFormat sampleEntry;
    int objectType;
    int timeResolution;
    int fixedIncrement;
    int incrementBits;
    int width;
    int height;

    public SampleDescription(BitBuffer buffer) throws ConfigException
    {
        super(buffer);
        sampleEntry = new SampleFormat(this, objectType);
    }

    public SampleFormat getSampleEntry()
    {
        return sampleEntry;
    }

    public void read() throws ConfigException
    {
        // Find the start code 0x00000120..0x0000012F of the video object layer.
        int code = 0;
        while ((code & 0xFFFFFFF0) != 0x120)
            code = (code << 8) | buffer.readBits(8);
        buffer.readBits(1); // random_accessible_vol
        objectType = buffer.readBits(8);
        int verid = 1;
        if (buffer.readBit())
        {
            verid = buffer.readBits(4);
            buffer.readBits(3);
        }
        if (buffer.readBits(4) == 15) // extended pixel aspect ratio
            buffer.readBits(16);
        if (buffer.readBit()) // vol_control_parameters
        {
            buffer.readBits(3);
            if (buffer.readBit()) // vbv_parameters
            {
                buffer.readBits(32);
                buffer.readBits(32);
                buffer.readBits(15);
            }
        }
        int shape = buffer.readBits(2);
        if (shape == 3 && verid != 1)
            buffer.readBits(4);
        buffer.readBits(1);
        timeResolution = buffer.readBits(16);
        buffer.readBits(1);
        incrementBits = Math.max(1, 32 - Integer.numberOfLeadingZeros(timeResolution - 1));
        if (buffer.readBit())
            fixedIncrement = buffer.readBits(incrementBits);
        if (shape != 0)
            throw new ConfigException("only rectangular video objects are supported");
        buffer.readBits(1);
        width = buffer.readBits(13);
        buffer.readBits(1);
        height = buffer.readBits(13);
        if (timeResolution == 0)
            throw new ConfigException("no time resolution");
    }

    /** Nothing to write: the track keeps the config as the bytes it was read from. */
    public void write()
    {
    }
}
