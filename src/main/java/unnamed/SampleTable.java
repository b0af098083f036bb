/*
 * Collects the child boxes of an stbl into typed fields, matching each child by its class; a later
 * child of the same class replaces an earlier one. Composition offsets and both sync sample fields
 * start as new boxes, so they are non-null even without such a child, while the other tables stay
 * null until their box is read.
 */
package unnamed;

/** stbl: the sample tables of a track. */
public class SampleTable extends BoxContainer {
	public TimeToSampleBox timeToSample;
	public SampleToChunkBox sampleToChunk;
	public ChunkOffsetBox chunkOffsets;
	public SampleSizeBox sampleSizes;
	public CompositionOffsetBox compositionOffsets = new CompositionOffsetBox();
	public SyncSampleBox syncSamples = new SyncSampleBox();
	public SyncSampleBox shadowSyncSamples = new SyncSampleBox();
	/** The sample descriptions (stsd). */
	public SampleDescriptionBox2 decoderConfig;

	public void onChildRead(BinaryRecord r) {
		if (r instanceof TimeToSampleBox) {
			timeToSample = (TimeToSampleBox) r;
		} else if (r instanceof SampleToChunkBox) {
			sampleToChunk = (SampleToChunkBox) r;
		} else if (r instanceof ChunkOffsetBox) {
			chunkOffsets = (ChunkOffsetBox) r;
		} else if (r instanceof SampleSizeBox) {
			sampleSizes = (SampleSizeBox) r;
		} else if (r instanceof CompositionOffsetBox) {
			compositionOffsets = (CompositionOffsetBox) r;
		} else if (r instanceof SyncSampleBox) {
			syncSamples = (SyncSampleBox) r;
		} else if (r instanceof SampleDescriptionBox2) {
			decoderConfig = (SampleDescriptionBox2) r;
		}
	}
}
