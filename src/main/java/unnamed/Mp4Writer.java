/*
 * Writes an MP4 file from tracks whose samples still live in their source files. writeAll reads
 * every sample of each source into a TrackOutput queued in outputs, which getTrackOutput hands
 * back in order; addTrack can queue outputs directly. commit writes ftyp, an mdat whose size is
 * patched once the samples are copied, and then a moov holding one trak per output built by
 * trackBox from the chunk offsets recorded during the copy. The expected order is constructor,
 * writeAll or addTrack, commit, and then close, since commit leaves the file open.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderSpecificInfo;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.ESDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.SLConfigDescriptor;
import org.mp4parser.boxes.iso14496.part12.DataEntryUrlBox;
import org.mp4parser.boxes.iso14496.part12.DataInformationBox;
import org.mp4parser.boxes.iso14496.part12.DataReferenceBox;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MediaInformationBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.SoundMediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.StaticChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.SyncSampleBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part12.UserDataBox;
import org.mp4parser.boxes.iso14496.part12.VideoMediaHeaderBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.sampleentry.AbstractSampleEntry;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.boxes.threegpp.ts26244.TitleBox;

/**
 * Writes an MP4 file: ftyp, then the samples of every track in mdat, then moov (the boxes are
 * built and written by isoparser). The samples are copied from the files the tracks were read from.
 */
public class Mp4Writer
{
    /**
     * Truncated by the constructor; commit writes through both this file and its channel, which
     * share one file position.
     */
    private RandomAccessFile out;
    /**
     * Movie timescale, used for the mvhd and tkhd durations; each track's media timescale comes
     * from its own settings.
     */
    private int timescale;
    private String title;
    private Vector outputs = new Vector();
    /**
     * Index of the next output getTrackOutput returns; past the last one, Vector.get throws.
     */
    private int nextOutput = 0;
    // Bytes per chunk when the tracks are interleaved; 0 writes each track as one chunk.
    private int chunkLimit = 0;

    public Mp4Writer(String file, int timescale, String title) throws IOException
    {
        this.out = new RandomAccessFile(file, "rw");
        // Truncating keeps the tail of an older, longer file from surviving after the new boxes.
        this.out.setLength(0);
        this.timescale = timescale;
        this.title = title;
    }

    public TrackWriter createTrack(Track track)
    {
        // The writer is not queued; its built output must be passed to addTrack.
        return new TrackWriter(track);
    }

    public TrackOutput addTrack(TrackOutput output)
    {
        outputs.add(output);
        return output;
    }

    /**
     * Reads all samples of the first count sources into tracks numbered 3, 4, ... (as the plain
     * mode numbers them), to be interleaved in chunks of at most bufferSize bytes, in the order of
     * their start times. Formats 2 and 3 are written alike; the ISMA track id and the two flags
     * change nothing.
     */
    public void writeAll(MediaFile[] sources, int count, int format, int bufferSize, int ismaTrackId,
                         boolean flag1, boolean flag2)
    {
        chunkLimit = bufferSize;
        for (int i = 0; i < count; i++)
        {
            Track track = sources[i].getTrack();
            track.setTrackId(3 + i);
            TrackWriter writer = createTrack(track);
            // Kept as a double so the tick-to-second divisions below are not integer divisions:
            // startTicks 90000 at timescale 90000 gives 1.0 s.
            double ts = track.getSettings().timescale;
            for (Sample s = sources[i].nextSample(); s != null; s = sources[i].nextSample())
            {
                writer.addSample(new SampleEntry(s.index, s.size, s.startTicks / ts, s.durationTicks / ts, s.offset, s.flags));
                // Set on every sample, so after the loop it is the end time of the last sample in
                // seconds.
                writer.setDuration((s.startTicks + s.durationTicks) / ts);
            }
            addTrack(writer.build());
        }
    }

    /** The tracks made by writeAll, one per call. */
    public TrackOutput getTrackOutput()
    {
        return (TrackOutput) outputs.get(nextOutput++);
    }

    /** Writes the file; false if that fails. */
    public boolean commit(TrackOutput[] tracks)
    {
        try
        {
            FileChannel channel = out.getChannel();
            new FileTypeBox("isom", 0, Arrays.asList("isom", "mp41")).getBox(channel);
            // mdat starts with a zero size placeholder; mdatStart remembers where to patch the
            // real size once the sample bytes are known.
            long mdatStart = out.getFilePointer();
            out.writeInt(0);
            out.writeBytes("mdat");

            // Chunks: {track, first sample, sample count}.
            List<int[]> chunks = new ArrayList<int[]>();
            for (int t = 0; t < tracks.length; t++)
            {
                Vector samples = tracks[t].samples;
                // A chunk takes samples while the running total stays within chunkLimit, and the
                // sample that crosses it starts the next chunk: with a limit of 100 and sizes 60,
                // 30, 20, the first chunk holds two samples (90 bytes) and the third starts a new
                // one. A lone sample larger than the limit still forms its own chunk, and with
                // chunkLimit 0 each track becomes one chunk.
                for (int first = 0, n; first < samples.size(); first += n)
                {
                    long bytes = ((SampleEntry) samples.get(first)).size;
                    for (n = 1; first + n < samples.size(); n++)
                    {
                        bytes += ((SampleEntry) samples.get(first + n)).size;
                        if (chunkLimit > 0 && bytes > chunkLimit)
                            break;
                    }
                    chunks.add(new int[] { t, first, n });
                }
            }
            // Sorting by the start time of each chunk's first sample interleaves the tracks;
            // Collections.sort is stable, so chunks with equal starts keep track order.
            if (chunkLimit > 0)
            {
                final TrackOutput[] all = tracks;
                Collections.sort(chunks, new Comparator<int[]>() {
                    public int compare(int[] a, int[] b)
                    {
                        return Double.compare(((SampleEntry) all[a[0]].samples.get(a[1])).start,
                                              ((SampleEntry) all[b[0]].samples.get(b[1])).start);
                    }
                });
            }

            List<List<long[]>> trackChunks = new ArrayList<List<long[]>>();
            RandomAccessFile[] in = new RandomAccessFile[tracks.length];
            try
            {
                for (int t = 0; t < tracks.length; t++)
                {
                    trackChunks.add(new ArrayList<long[]>());
                    // Each source file is opened once and shared by all of its track's chunks; the
                    // finally block closes whichever ones were opened.
                    in[t] = new RandomAccessFile(tracks[t].track.source, "r");
                }
                byte[] buffer = new byte[4096];
                for (int[] c : chunks)
                {
                    // Records the chunk's file offset and sample count for its track, in write
                    // order, which trackBox then treats as that track's chunk numbering.
                    trackChunks.get(c[0]).add(new long[] { out.getFilePointer(), c[2] });
                    for (int i = c[1]; i < c[1] + c[2]; i++)
                    {
                        SampleEntry s = (SampleEntry) tracks[c[0]].samples.get(i);
                        // One buffer grows to the largest sample seen and is reused for every
                        // copy.
                        if (buffer.length < s.size)
                            buffer = new byte[s.size];
                        in[c[0]].seek(s.offset);
                        in[c[0]].readFully(buffer, 0, s.size);
                        out.write(buffer, 0, s.size);
                    }
                }
            }
            finally
            {
                for (int t = 0; t < tracks.length; t++)
                    if (in[t] != null)
                        in[t].close();
            }
            long end = out.getFilePointer();
            // The mdat header holds a 32-bit size, so a larger payload makes commit return false
            // with the samples already written.
            if (end - mdatStart > 0xFFFFFFFFL)
                return false;
            out.seek(mdatStart);
            out.writeInt((int) (end - mdatStart));
            // Seeking back to the end puts moov after mdat.
            out.seek(end);

            MovieBox moov = new MovieBox();
            MovieHeaderBox mvhd = new MovieHeaderBox();
            mvhd.setCreationTime(new Date());
            mvhd.setModificationTime(new Date());
            mvhd.setTimescale(timescale);
            long duration = 0;
            long nextTrackId = 1;
            for (int t = 0; t < tracks.length; t++)
            {
                // Track durations are seconds, so a 12.5 s track at timescale 600 gives 7500, and
                // the movie takes the longest track.
                duration = Math.max(duration, Math.round(tracks[t].duration * timescale));
                // The next track id is one above the largest id in use, and at least 1.
                nextTrackId = Math.max(nextTrackId, tracks[t].track.getTrackId() + 1);
            }
            mvhd.setDuration(duration);
            mvhd.setNextTrackId(nextTrackId);
            moov.addBox(mvhd);
            for (int t = 0; t < tracks.length; t++)
                moov.addBox(trackBox(tracks[t], trackChunks.get(t)));
            if (title != null)
            {
                UserDataBox udta = new UserDataBox();
                TitleBox titl = new TitleBox();
                titl.setLanguage("eng");
                titl.setTitle(title);
                udta.addBox(titl);
                moov.addBox(udta);
            }
            moov.getBox(channel);
            return true;
        }
        catch (IOException e)
        {
            // Any I/O failure, including one while copying samples, ends in false rather than an
            // exception.
            return false;
        }
    }

    private TrackBox trackBox(TrackOutput output, List<long[]> chunks)
    {
        Track track = output.track;
        // Media type 4 is written as video (mp4v, vmhd, "vide"); every other type is written as
        // audio (mp4a, smhd, "soun").
        boolean video = track.getMediaType() == 4;
        int ts = track.getSettings().timescale;
        Vector samples = output.samples;
        int n = samples.size();
        long duration = Math.round(output.duration * ts);

        TimeToSampleBox stts = new TimeToSampleBox();
        List<TimeToSampleBox.Entry> times = new ArrayList<TimeToSampleBox.Entry>();
        long[] sizes = new long[n];
        List<Long> syncs = new ArrayList<Long>();
        // Starts at 1 so that a first sample with no later start than the next still gets a
        // nonzero delta.
        long previous = 1;
        for (int i = 0; i < n; i++)
        {
            SampleEntry s = (SampleEntry) samples.get(i);
            long start = Math.round(s.start * ts);
            long next = (i + 1 < n) ? Math.round(((SampleEntry) samples.get(i + 1)).start * ts) : duration;
            // Each delta is the gap to the next sample's start, and the last sample runs to the
            // track duration; a gap that is not positive repeats the previous delta. At timescale
            // 1000, starts 0, 0.04 and 0.08 with a duration of 0.12 give three deltas of 40,
            // merged into one entry with count 3.
            long delta = (next > start) ? next - start : previous;
            previous = delta;
            if (!times.isEmpty() && times.get(times.size() - 1).getDelta() == delta)
                times.get(times.size() - 1).setCount(times.get(times.size() - 1).getCount() + 1);
            else
                times.add(new TimeToSampleBox.Entry(1, delta));
            sizes[i] = s.size;
            // Bit 1 of the sample flags marks a sync sample, and stss numbers samples from 1.
            if ((s.flags & 1) != 0)
                syncs.add(Long.valueOf(i + 1));
        }
        stts.setEntries(times);
        SampleSizeBox stsz = new SampleSizeBox();
        stsz.setSampleSizes(sizes);
        SampleToChunkBox stsc = new SampleToChunkBox();
        List<SampleToChunkBox.Entry> runs = new ArrayList<SampleToChunkBox.Entry>();
        long[] offsets = new long[chunks.size()];
        for (int c = 0; c < chunks.size(); c++)
        {
            offsets[c] = chunks.get(c)[0];
            // A new stsc run starts only where the samples per chunk change: chunk counts 5, 5, 3
            // give the runs (1, 5) and (3, 3).
            if (c == 0 || chunks.get(c)[1] != chunks.get(c - 1)[1])
                runs.add(new SampleToChunkBox.Entry(c + 1, chunks.get(c)[1], 1));
        }
        stsc.setEntries(runs);
        StaticChunkOffsetBox stco = new StaticChunkOffsetBox();
        stco.setChunkOffsets(offsets);

        DecoderConfigDescriptor dcd = new DecoderConfigDescriptor();
        dcd.setObjectTypeIndication(track.getObjectType());
        dcd.setStreamType(track.getMediaType());
        // The decoder specific info is left out when the track has no decoder configuration.
        if (track.decoderConfig != null)
        {
            DecoderSpecificInfo dsi = new DecoderSpecificInfo();
            dsi.setData(track.decoderConfig);
            dcd.setDecoderSpecificInfo(dsi);
        }
        SLConfigDescriptor sl = new SLConfigDescriptor();
        sl.setPredefined(2);
        ESDescriptor es = new ESDescriptor();
        // The ES id is the track id, so ids set by writeAll (3, 4, ...) show up here too.
        es.setEsId(track.getTrackId());
        es.setDecoderConfigDescriptor(dcd);
        es.setSlConfigDescriptor(sl);
        ESDescriptorBox esds = new ESDescriptorBox();
        esds.setEsDescriptor(es);
        AbstractSampleEntry entry;
        if (video)
        {
            VisualSampleEntry v = new VisualSampleEntry("mp4v");
            v.setWidth(track.width);
            v.setHeight(track.height);
            v.setFrameCount(1);
            v.setDepth(24);
            v.setHorizresolution(72);
            v.setVertresolution(72);
            entry = v;
        }
        else
        {
            AudioSampleEntry a = new AudioSampleEntry("mp4a");
            a.setChannelCount(track.channelCount);
            a.setSampleSize(16);
            a.setSampleRate(track.sampleRate);
            entry = a;
        }
        entry.setDataReferenceIndex(1);
        entry.addBox(esds);
        SampleDescriptionBox stsd = new SampleDescriptionBox();
        stsd.addBox(entry);

        SampleTableBox stbl = new SampleTableBox();
        stbl.addBox(stsd);
        stbl.addBox(stts);
        stbl.addBox(stsc);
        stbl.addBox(stsz);
        stbl.addBox(stco);
        // stss is omitted when every sample is sync, which readers take as all samples being sync.
        if (syncs.size() < n)
        {
            SyncSampleBox stss = new SyncSampleBox();
            long[] numbers = new long[syncs.size()];
            for (int i = 0; i < numbers.length; i++)
                numbers[i] = syncs.get(i).longValue();
            stss.setSampleNumber(numbers);
            stbl.addBox(stss);
        }
        DataEntryUrlBox url = new DataEntryUrlBox();
        url.setFlags(1); // the data is in this file
        DataReferenceBox dref = new DataReferenceBox();
        dref.addBox(url);
        DataInformationBox dinf = new DataInformationBox();
        dinf.addBox(dref);
        MediaInformationBox minf = new MediaInformationBox();
        minf.addBox(video ? new VideoMediaHeaderBox() : new SoundMediaHeaderBox());
        minf.addBox(dinf);
        minf.addBox(stbl);

        MediaHeaderBox mdhd = new MediaHeaderBox();
        mdhd.setCreationTime(new Date());
        mdhd.setModificationTime(new Date());
        mdhd.setTimescale(ts);
        mdhd.setDuration(duration);
        mdhd.setLanguage("und");
        HandlerBox hdlr = new HandlerBox();
        hdlr.setHandlerType(video ? "vide" : "soun");
        hdlr.setName(video ? "Video" : "Audio");
        MediaBox mdia = new MediaBox();
        mdia.addBox(mdhd);
        mdia.addBox(hdlr);
        mdia.addBox(minf);

        TrackHeaderBox tkhd = new TrackHeaderBox();
        tkhd.setCreationTime(new Date());
        tkhd.setModificationTime(new Date());
        tkhd.setTrackId(track.getTrackId());
        // tkhd counts in the movie timescale while mdhd above counts in the media timescale, so
        // the same duration is rounded twice from seconds.
        tkhd.setDuration(Math.round(output.duration * timescale));
        tkhd.setEnabled(true);
        tkhd.setInMovie(true);
        tkhd.setInPreview(true);
        if (video)
        {
            tkhd.setWidth(track.width);
            tkhd.setHeight(track.height);
        }
        else
            tkhd.setVolume(1.0f);
        TrackBox trak = new TrackBox();
        trak.addBox(tkhd);
        trak.addBox(mdia);
        return trak;
    }

    public void close() throws IOException
    {
        // commit does not close the file, so this call is needed to release it, even after a
        // failed commit.
        out.close();
    }
}
