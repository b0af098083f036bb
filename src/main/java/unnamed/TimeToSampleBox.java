/*
 * Reads an stts body: the version-and-flags word, then entryCount pairs of sample count and
 * duration, each a big-endian 32-bit int read in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** stts: runs of sample durations. */
public class TimeToSampleBox extends BoxContainerBase {
	public int entryCount;
	public TimeToSampleEntry[] entries;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		entryCount = in.readInt();
		entries = new TimeToSampleEntry[entryCount];
		for (int i = 0; i < entryCount; i++) {
			entries[i] = new TimeToSampleEntry();
			entries[i].sampleCount = in.readInt();
			entries[i].sampleDuration = in.readInt();
		}
	}
}
