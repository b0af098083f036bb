package unnamed;

import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;

/**
 * The sample sizes of one track of an MP4 file.
 */
public class ChunkReader
{
    private SampleSizeBox sizes;

    ChunkReader(SampleSizeBox sizes)
    {
        this.sizes = sizes;
    }

    public int getSampleCount()
    {
        return (int) sizes.getSampleCount();
    }

    /** The size in bytes of sample index. */
    public long getChunkSize(int index)
    {
        return sizes.getSampleSizeAtIndex(index);
    }

    /** The table is read with the file; nothing stays open. */
    public void close()
    {
    }
}
