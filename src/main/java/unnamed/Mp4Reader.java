/*
 * Reads the tracks of an MP4 file through an isoparser IsoFile that is opened by the constructor
 * and held until close. findTrackId turns a track path into a track id, and openChunks wraps a
 * track's sample size box. readTrack flattens one track's sample tables into arrays with one entry
 * per sample, and adds the first sample entry's picture size or audio format and its decoder
 * configuration. Every lookup walks the moov box's trak children again, so close must come after
 * the last call.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.BaseDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SyncSampleBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.sampleentry.AbstractSampleEntry;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;

/**
 * Reads the tracks of an MP4 file (the boxes are parsed by isoparser).
 */
public class Mp4Reader
{
    /**
     * Opened in the constructor and released by close; a file without a moov box gives an empty
     * track list rather than an error.
     */
    private IsoFile iso;

    /** One track's sample table and sample entry, as MediaFile takes them. */
    static class TrackTable
    {
        int streamType;
        int objectType;
        int timescale;
        int width;
        int height;
        int channelCount;
        int sampleRate;
        /**
         * Only the payload of the decoder specific info, with its tag and size bytes stripped; it
         * stays null when the track has none.
         */
        byte[] decoderConfig;
        /**
         * offsets, sizes, starts and sync each hold one entry per sample, indexed from 0, and
         * starts and duration are counted in timescale ticks.
         */
        long[] offsets;
        int[] sizes;
        long[] starts;
        boolean[] sync;
        long duration;
    }

    public Mp4Reader(String file) throws IOException
    {
        iso = new IsoFile(file);
    }

    private List<TrackBox> tracks()
    {
        MovieBox moov = iso.getMovieBox();
        return (moov == null) ? Collections.<TrackBox>emptyList() : moov.getBoxes(TrackBox.class);
    }

    private TrackBox find(int trackId)
    {
        for (TrackBox t : tracks())
        {
            // A linear scan in file order, so the first trak with a matching id wins if ids
            // repeat.
            if (t.getTrackHeaderBox().getTrackId() == trackId)
                return t;
        }
        return null;
    }

    /** The track id a path "file.mp4#id" names, the first track's id without "#id", or -1 if there is no such track. */
    public int findTrackId(String path)
    {
        int hash = path.lastIndexOf('#');
        int wanted = -1;
        // A '#' counts only when it comes after the last '.', so in "dir#1/clip.mp4" the '#' is
        // part of the file name and no id is wanted.
        if (hash > path.lastIndexOf('.'))
        {
            try
            {
                wanted = Integer.parseInt(path.substring(hash + 1));
            }
            catch (NumberFormatException e)
            {
                // "clip.mp4#x" gives -1 here instead of falling back to the first track.
                return -1;
            }
        }
        for (TrackBox t : tracks())
        {
            int id = (int) t.getTrackHeaderBox().getTrackId();
            // With wanted still -1, the first track's id is returned.
            if (wanted < 0 || id == wanted)
                return id;
        }
        return -1;
    }

    public ChunkReader openChunks(int trackId)
    {
        return new ChunkReader(find(trackId).getSampleTableBox().getSampleSizeBox());
    }

    public void close() throws IOException
    {
        iso.close();
    }

    TrackTable readTrack(int trackId) throws IOException
    {
        TrackBox trak = find(trackId);
        TrackTable t = new TrackTable();
        t.timescale = (int) trak.getMediaBox().getMediaHeaderBox().getTimescale();
        SampleTableBox stbl = trak.getSampleTableBox();
        SampleSizeBox stsz = stbl.getSampleSizeBox();
        int n = (int) stsz.getSampleCount();
        long[] chunkOffsets = stbl.getChunkOffsetBox().getChunkOffsets();
        // blowup expands the run-length sample-to-chunk entries into a samples-per-chunk count for
        // every chunk.
        long[] chunkSamples = stbl.getSampleToChunkBox().blowup(chunkOffsets.length);
        long[] deltas = TimeToSampleBox.blowupTimeToSamples(stbl.getTimeToSampleBox().getEntries());
        SyncSampleBox stss = stbl.getSyncSampleBox();
        t.offsets = new long[n];
        t.sizes = new int[n];
        t.starts = new long[n];
        t.sync = new boolean[n];
        int s = 0;
        // Samples in a chunk sit back to back: with chunk offsets {1000, 5000}, chunk counts {2,
        // 1} and sizes {10, 20, 30}, the offsets become 1000, 1010 and 5000; s < n stops when the
        // chunk tables list more samples than stsz.
        for (int c = 0; c < chunkOffsets.length && s < n; c++)
        {
            long offset = chunkOffsets[c];
            for (int k = 0; k < chunkSamples[c] && s < n; k++, s++)
            {
                t.offsets[s] = offset;
                t.sizes[s] = (int) stsz.getSampleSizeAtIndex(s);
                offset += t.sizes[s];
            }
        }
        long time = 0;
        // Each start is the sum of the earlier deltas: deltas {512, 512, 1024} give starts 0, 512
        // and 1024 and a duration of 2048; with no stss box every sample counts as sync.
        for (int i = 0; i < n; i++)
        {
            t.starts[i] = time;
            time += deltas[i];
            t.sync[i] = (stss == null);
        }
        for (int i = 0; stss != null && i < stss.getSampleNumber().length; i++)
            t.sync[(int) stss.getSampleNumber()[i] - 1] = true;
        t.duration = time;

        // Only the first sample entry is read, so a track with several sample descriptions reports
        // the first one's format.
        Box entry = stbl.getSampleDescriptionBox().getBoxes().get(0);
        if (entry instanceof AudioSampleEntry)
        {
            t.channelCount = ((AudioSampleEntry) entry).getChannelCount();
            t.sampleRate = (int) ((AudioSampleEntry) entry).getSampleRate();
        }
        else if (entry instanceof VisualSampleEntry)
        {
            t.width = ((VisualSampleEntry) entry).getWidth();
            t.height = ((VisualSampleEntry) entry).getHeight();
        }
        List<ESDescriptorBox> esds = (entry instanceof AbstractSampleEntry)
            ? ((AbstractSampleEntry) entry).getBoxes(ESDescriptorBox.class) : Collections.<ESDescriptorBox>emptyList();
        if (esds.isEmpty())
            throw new IOException("track " + trackId + " is not an MPEG-4 stream (" + entry.getType() + ")");
        DecoderConfigDescriptor dcd = esds.get(0).getEsDescriptor().getDecoderConfigDescriptor();
        t.objectType = dcd.getObjectTypeIndication();
        t.streamType = dcd.getStreamType();
        // Falls back to the audio specific info when no generic decoder specific info was parsed.
        BaseDescriptor dsi = (dcd.getDecoderSpecificInfo() != null) ? dcd.getDecoderSpecificInfo() : dcd.getAudioSpecificInfo();
        if (dsi != null)
        {
            // The serialized descriptor: a tag byte, the size bytes (high bit = more follow), the payload.
            ByteBuffer b = dsi.serialize();
            byte[] all = new byte[b.limit()];
            b.rewind();
            b.get(all);
            // p starts just past the tag byte and the loop stops after the first size byte with a
            // clear high bit; for a tag, 0x80 0x80 0x05 and five payload bytes, p ends at 4 and
            // the copy holds those five bytes.
            int p = 1;
            while ((all[p++] & 0x80) != 0)
                ;
            t.decoderConfig = Arrays.copyOfRange(all, p, all.length);
        }
        return t;
    }
}
