/*
 * Reads an stss box: the version and flags, a count, then that many 32-bit sample numbers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** stss: numbers of the sync samples. */
public class SyncSampleBox extends BoxContainerBase {
	public int entryCount;
	private int[] samples;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		entryCount = in.readInt();
		samples = new int[entryCount];
		for (int i = 0; i < entryCount; i++) {
			samples[i] = in.readInt();
		}
	}

	public int getEntryCount() { return entryCount; }
	/**
	 * i indexes the table from 0 to getEntryCount() - 1; it is not a sample number.
	 */
	public int getSampleNumber(int i) { return samples[i]; }
}
