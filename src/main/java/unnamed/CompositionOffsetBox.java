/*
 * Reads a ctts body: version-and-flags, an entry count, then that many sample-count and offset int
 * pairs into entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** ctts: runs of composition offsets. */
public class CompositionOffsetBox extends BoxContainerBase {
	public int entryCount;
	public CompositionOffsetEntry[] entries = new CompositionOffsetEntry[0];

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		entryCount = in.readInt();
		// A negative count throws NegativeArraySizeException here.
		entries = new CompositionOffsetEntry[entryCount];
		for (int i = 0; i < entryCount; i++) {
			entries[i] = new CompositionOffsetEntry();
			entries[i].sampleCount = in.readInt();
			entries[i].offset = in.readInt();
		}
	}
}
