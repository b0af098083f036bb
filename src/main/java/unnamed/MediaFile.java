/*
 * Reads one media track into an in-memory sample table and then hands out its samples in order. A
 * static open picks the reader for the format. That reader fills four parallel arrays through add:
 * byte offsets, sizes, start ticks and sync flags. It also sets the track and the total duration
 * in ticks. Open fails when no sample was found, and only after that check does it open the file
 * for random access. nextSample walks the table with a forward-only cursor and derives each
 * duration from the next start or from the total; readSample also seeks and reads the sample's
 * bytes.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/**
 * A media file read as one track of samples: an MP3, ADTS AAC, G.723, MPEG-4 video elementary
 * stream, a JPEG or PNG image, or a track of an MP4 file ("file.mp4#trackId").
 */
public class MediaFile
{
    private Track track;
    private RandomAccessFile file;
    /**
     * Stays 0 x 0 for MP3, ADTS and G.723, whose readers never set it.
     */
    private Dimension dimension = new Dimension(0, 0);

    // The sample table: offset, size, start in ticks, sync flag.
    private long[] offsets = new long[64];
    private int[] sizes = new int[64];
    private long[] starts = new long[64];
    private int[] flags = new int[64];
    /**
     * Number of filled entries in the four arrays; slots past it are spare capacity.
     */
    private int count = 0;
    /**
     * Total length in track timescale ticks; the last sample's duration is this minus its start.
     */
    private long durationTicks = 0;
    /**
     * Index nextSample returns next; it only moves forward, so samples can be read once.
     */
    private int next = 0;

    /**
     * A "#trackId" fragment stays in the name passed on, so MP4 reading can pick the track while
     * the path is stripped of it.
     */
    public static MediaFile open(String name) throws IOException
    {
        return open(FileFormat.fromFileName(name), name);
    }

    /** Opens media read from a stream, e.g. a URL; the stream is copied to a temporary file. */
    public static MediaFile open(FileFormat format, InputStream in) throws IOException
    {
        File copy = File.createTempFile("media", ".tmp");
        // The copy is removed only when the JVM exits, not on close.
        copy.deleteOnExit();
        OutputStream out = new FileOutputStream(copy);
        try
        {
            in.transferTo(out);
        }
        finally
        {
            // Both streams are closed even when the copy fails.
            out.close();
            in.close();
        }
        return open(format, copy.getPath());
    }

    private static MediaFile open(FileFormat format, String name) throws IOException
    {
        // path names the file on disk; name keeps the fragment for the MP4 track lookup and for
        // messages.
        String path = MediaConverter.stripFragment(name);
        MediaFile m = new MediaFile();
        try
        {
            if (format == FileFormat.MP4)
                m.readMp4(path, name);
            else if (format == FileFormat.MP3)
                m.readMp3(new File(path));
            else if (format == FileFormat.AAC)
                m.readAdts(path, Files.readAllBytes(new File(path).toPath()));
            else if (format == FileFormat.MPEG4_VIDEO)
                m.readMpeg4Video(path, Files.readAllBytes(new File(path).toPath()));
            else if (format == FileFormat.G723)
                m.readG723(new File(path));
            else if (format == FileFormat.JPEG || format == FileFormat.PNG)
                m.readImage(new File(path), (format == FileFormat.JPEG) ? 108 : 109);
            else
                throw new IOException("not a supported media file: " + name);
        }
        catch (ConfigException e)
        {
            // Only the message of the config error is kept.
            throw new IOException("bad decoder config in " + name + ": " + e.getMessage());
        }
        if (m.count == 0)
            throw new IOException("no samples found in " + name);
        // Opened only after parsing succeeded, so a failed open leaves no file handle held here.
        m.file = new RandomAccessFile(path, "r");
        return m;
    }

    /**
     * When full, all four arrays double together (64, 128, 256, …), keeping index i the same
     * sample in each; sync is stored as 1 or 0.
     */
    private void add(long offset, int size, long start, boolean sync)
    {
        if (count == sizes.length)
        {
            offsets = java.util.Arrays.copyOf(offsets, count * 2);
            sizes = java.util.Arrays.copyOf(sizes, count * 2);
            starts = java.util.Arrays.copyOf(starts, count * 2);
            flags = java.util.Arrays.copyOf(flags, count * 2);
        }
        offsets[count] = offset;
        sizes[count] = size;
        starts[count] = start;
        flags[count] = sync ? 1 : 0;
        count++;
    }

    private void readMp3(File f) throws IOException
    {
        Mp3Reader reader = new Mp3Reader();
        int n = reader.countFrames(f);
        // One spare slot beyond the counted frames.
        int[] durations = new int[n + 1];
        int[] frameSizes = new int[n + 1];
        reader.scanFrames(f, 0, durations, frameSizes, null);
        int rate = reader.getTimeScale();
        if (rate == 0)
            throw new IOException("no MPEG audio layer III frames in " + f);
        // The MPEG-1 rates are 32000 Hz and up, the MPEG-2 ones below.
        track = new Track(f.getPath(), 5, (rate >= 32000) ? 107 : 105, null, rate);
        long offset = 0;
        long start = 0;
        // Stops at the first frame whose scanned size is 0.
        for (int i = 0; i < n && frameSizes[i] > 0; i++)
        {
            // Clamps the last frame to the bytes left in the file: a 417-byte frame with 300 bytes
            // left becomes 300.
            int size = (int) Math.min(frameSizes[i], f.length() - offset);
            add(offset, size, start, true);
            offset += size;
            // Start times are running sums of the frame durations in sample-rate ticks.
            start += durations[i];
        }
        durationTicks = start;
    }

    private void readAdts(String path, byte[] d) throws IOException, ConfigException
    {
        if (d.length >= 4 && new String(d, 0, 4, "ISO-8859-1").equals("ADIF"))
            throw new IOException("ADIF streams have no frame boundaries to split at: " + path);
        int pos = 0;
        long start = 0;
        // Each frame must begin with 0xFF and a second byte whose top nibble is 0xF and whose
        // layer bits are 0; any other byte ends the scan.
        while (pos + 7 <= d.length && (d[pos] & 0xFF) == 0xFF && (d[pos + 1] & 0xF6) == 0xF0)
        {
            // A clear protection_absent bit means a 2-byte CRC follows, making the header 9 bytes
            // instead of 7.
            int header = ((d[pos + 1] & 1) == 0) ? 9 : 7;
            // 13-bit frame length over bytes 3 to 5, header included: with d[3]&3 = 0, d[4] = 0x2E
            // and d[5] = 0x20 it is 368 | 1 = 369.
            int length = ((d[pos + 3] & 3) << 11) | ((d[pos + 4] & 0xFF) << 3) | ((d[pos + 5] & 0xFF) >> 5);
            // A bad length or a truncated last frame ends the scan, keeping the frames before it.
            if (length <= header || pos + length > d.length)
                break;
            // Only the first frame's header sets up the track and decoder config.
            if (track == null)
            {
                int frequencyIndex = (d[pos + 2] >> 2) & 15;
                int channels = ((d[pos + 2] & 1) << 2) | ((d[pos + 3] >> 6) & 3);
                // The 2-bit profile plus 1 gives the audio object type, so profile 1 becomes type
                // 2.
                AudioSpecificConfig asc = new AudioSpecificConfig(((d[pos + 2] >> 6) & 3) + 1, frequencyIndex,
                                                                  channels, new GaSpecificConfig(channels));
                track = new Track(path, 5, 64, new SampleFormat(asc, channels), asc.getSamplingFrequency());
                track.decoderConfig = new byte[asc.getByteSize()];
                asc.writeConfig(new BitBuffer(track.decoderConfig));
                track.channelCount = channels;
            }
            // The sample holds the payload only, without ADTS header or CRC.
            add(pos + header, length - header, start, true);
            // Each raw data block is 1024 samples, and byte 6's low two bits hold blocks minus
            // one, so a value of 1 adds 2048 ticks.
            start += 1024 * ((d[pos + 6] & 3) + 1);
            pos += length;
        }
        if (track == null)
            throw new IOException("no ADTS frames in " + path);
        durationTicks = start;
    }

    private void readG723(File f)
    {
        // 24-byte packets of 240 samples at 8000 Hz.
        int n = new FixedSizeReader().countFrames(f);
        track = new Track(f.getPath(), 5, 193, null, 8000);
        track.channelCount = 1;
        for (int i = 0; i < n; i++)
            add(24L * i, 24, 240L * i, true);
        durationTicks = 240L * n;
    }

    private void readImage(File f, int objectType) throws IOException
    {
        BufferedImage image = ImageIO.read(f);
        // ImageIO.read returns null when no installed reader accepts the file.
        if (image == null)
            throw new IOException("not an image: " + f);
        track = new Track(f.getPath(), 4, objectType, null, 1000);
        track.width = image.getWidth();
        track.height = image.getHeight();
        dimension = new Dimension(track.width, track.height);
        // The whole file is a single sample; durationTicks stays 0, so image and sample both last
        // 0.
        add(0, (int) f.length(), 0, true);
    }

    /**
     * Splits an MPEG-4 video elementary stream into VOPs at their start codes 0x000001B6; a GOV
     * header (0x000001B3) goes with the VOP after it. The headers before the first VOP are the
     * decoder config.
     */
    private void readMpeg4Video(String path, byte[] d) throws IOException, ConfigException
    {
        // Position of a GOV header not yet claimed by a VOP, or -1.
        int groupStart = -1;
        int[] vops = new int[64];
        int[] sampleStarts = new int[64];
        int n = 0;
        for (int i = 0; i + 3 < d.length; i++)
        {
            if (d[i] != 0 || d[i + 1] != 0 || d[i + 2] != 1)
                continue;
            if ((d[i + 3] & 0xFF) == 0xB3)
                groupStart = i;
            else if ((d[i + 3] & 0xFF) == 0xB6)
            {
                if (n == vops.length)
                {
                    vops = java.util.Arrays.copyOf(vops, n * 2);
                    sampleStarts = java.util.Arrays.copyOf(sampleStarts, n * 2);
                }
                vops[n] = i;
                // The sample starts at a pending GOV header if there is one, so that header
                // travels with this VOP.
                sampleStarts[n++] = (groupStart >= 0) ? groupStart : i;
                groupStart = -1;
            }
        }
        if (n == 0)
            throw new IOException("no MPEG-4 video VOPs in " + path);
        // Config is every byte before the first sample; a stream starting with a VOP gets an empty
        // config.
        byte[] config = java.util.Arrays.copyOf(d, sampleStarts[0]);
        SampleDescription sd = new SampleDescription(new BitBuffer(config));
        track = new Track(path, 4, 32, sd.getSampleEntry(), sd.timeResolution);
        track.decoderConfig = config;
        track.width = sd.width;
        track.height = sd.height;
        dimension = new Dimension(sd.width, sd.height);
        // VOP times: whole seconds from the modulo_time_base bits, then the time increment.
        long seconds = 0;
        long first = -1;
        long last = -1;
        for (int k = 0; k < n; k++)
        {
            BitBuffer bb = new BitBuffer(d, vops[k] + 4);
            // The first 2 bits after the start code are the coding type; 0 marks an intra VOP, a
            // sync sample.
            boolean sync = bb.readBits(2) == 0;
            // Each 1 bit of modulo_time_base adds a second; seconds is never reset, so it
            // accumulates over the stream.
            while (bb.readBit())
                seconds++;
            bb.readBit();
            // With resolution 30 and 5 increment bits, 2 seconds and increment 7 give 2 * 30 + 7 =
            // 67.
            long time = seconds * sd.timeResolution + bb.readBits(sd.incrementBits);
            if (first < 0)
                first = time;
            // Times are made relative to the first VOP, so the track starts at 0.
            time -= first;
            // A time not past the previous one is pushed to previous plus fixedIncrement, or plus
            // 1, keeping starts strictly rising and durations positive.
            if (time <= last)
                time = last + Math.max(1, sd.fixedIncrement);
            last = time;
            // A sample runs up to the next sample's start, which may be that sample's GOV header.
            int end = (k + 1 < n) ? sampleStarts[k + 1] : d.length;
            add(sampleStarts[k], end - sampleStarts[k], time, sync);
        }
        // Last VOP's length: the fixed increment, else average spacing (last 90 over 4 VOPs gives
        // 30), else one second for a single VOP.
        long step = (sd.fixedIncrement > 0) ? sd.fixedIncrement : (n > 1) ? last / (n - 1) : sd.timeResolution;
        durationTicks = last + step;
    }

    private void readMp4(String path, String name) throws IOException, ConfigException
    {
        Mp4Reader reader = new Mp4Reader(path);
        try
        {
            int id = reader.findTrackId(name);
            if (id <= 0)
                throw new IOException("no such track: " + name);
            Mp4Reader.TrackTable t = reader.readTrack(id);
            ConfigBase config = null;
            // Object type 64 has an audio config and 32 a visual one; other types get no parsed
            // config.
            if (t.objectType == 64)
                config = new AudioSpecificConfig(new BitBuffer(t.decoderConfig));
            else if (t.objectType == 32)
                config = new SampleDescription(new BitBuffer(t.decoderConfig));
            // For video the format's second value is the visual object type, 0 without a config;
            // for other streams it is the channel count.
            int type = (t.streamType == 4) ? ((config != null) ? ((SampleDescription) config).objectType : 0) : t.channelCount;
            track = new Track(path, t.streamType, t.objectType, new SampleFormat(config, type), t.timescale);
            track.setTrackId(id);
            track.decoderConfig = t.decoderConfig;
            track.width = t.width;
            track.height = t.height;
            track.channelCount = t.channelCount;
            track.sampleRate = t.sampleRate;
            dimension = new Dimension(t.width, t.height);
            for (int i = 0; i < t.sizes.length; i++)
                add(t.offsets[i], t.sizes[i], t.starts[i], t.sync[i]);
            durationTicks = t.duration;
        }
        finally
        {
            // The reader is closed even on failure; samples are read later through this class's
            // own file.
            reader.close();
        }
    }

    public Track getTrack()
    {
        return track;
    }

    public int getTimescale()
    {
        return track.getSettings().timescale;
    }

    /** The next sample's place and times, or null after the last. */
    public Sample nextSample()
    {
        if (next >= count)
            return null;
        Sample s = new Sample();
        s.index = next;
        s.offset = offsets[next];
        s.size = sizes[next];
        s.flags = flags[next];
        s.startTicks = starts[next];
        // Duration is the next start minus this one; the last sample uses durationTicks. Starts 0
        // and 1152 at 44100 give 1152 ticks, 0 to 26 ms after truncating division.
        s.durationTicks = ((next + 1 < count) ? starts[next + 1] : durationTicks) - starts[next];
        s.startMs = s.startTicks * 1000 / getTimescale();
        s.endMs = (s.startTicks + s.durationTicks) * 1000 / getTimescale();
        s.compositionTime = s.startMs;
        next++;
        return s;
    }

    /** The next sample with its bytes, or null after the last. */
    public Sample readSample() throws IOException
    {
        Sample s = nextSample();
        if (s != null)
        {
            s.data = new byte[s.size];
            // readFully throws when fewer than size bytes remain.
            file.seek(s.offset);
            file.readFully(s.data);
        }
        return s;
    }

    public void close() throws IOException
    {
        file.close();
    }

    /** The duration in milliseconds. */
    public long getDuration()
    {
        // Integer division truncates to whole milliseconds.
        return durationTicks * 1000 / getTimescale();
    }

    public int getMediaType()
    {
        return track.getMediaType();
    }

    public int getCodecId()
    {
        return track.getObjectType();
    }

    /** The picture size of a video track; 0 x 0 for audio. */
    public Dimension getDimension()
    {
        return dimension;
    }
}
