/*
 * Reads the decoding time runs into an array sized by the stored count, with one entry per run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** dtts: runs of decoding time offsets. */
public class DecodingTimeBox extends BoxContainerBase {
	public int entryCount;
	public DecodingTimeEntry[] entries;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		entryCount = in.readInt();
		// The count comes straight from the stream; a negative value makes the allocation throw.
		entries = new DecodingTimeEntry[entryCount];
		for (int i = 0; i < entryCount; i++) {
			entries[i] = new DecodingTimeEntry();
			// Each run is two ints: its sample count, then its offset.
			entries[i].sampleCount = in.readInt();
			entries[i].offset = in.readInt();
		}
	}
}
