/*
 * Reads an stsc box: after the version and flags come a count and that many entries of three
 * 32-bit values each.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** stsc: runs of chunks with the same sample count. */
public class SampleToChunkBox extends BoxContainerBase {
	public int entryCount;
	public SampleToChunkEntry[] entries;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		entryCount = in.readInt();
		// A negative count makes this allocation throw NegativeArraySizeException; a count of zero
		// leaves an empty table.
		entries = new SampleToChunkEntry[entryCount];
		for (int i = 0; i < entryCount; i++) {
			entries[i] = new SampleToChunkEntry();
			entries[i].firstChunk = in.readInt();
			entries[i].samplesPerChunk = in.readInt();
			entries[i].sampleDescriptionIndex = in.readInt();
		}
	}

	public int getEntryCount() { return entryCount; }
	public SampleToChunkEntry getEntry(int i) { return entries[i]; }
}
