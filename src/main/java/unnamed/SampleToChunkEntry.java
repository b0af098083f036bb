package unnamed;

/** One stsc run: from firstChunk on, samplesPerChunk samples with one description. */
public class SampleToChunkEntry {
	public int firstChunk, samplesPerChunk, sampleDescriptionIndex;
}
