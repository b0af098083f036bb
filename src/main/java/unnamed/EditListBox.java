/*
 * Reads the elst entries into an array sized by the stored count. Version 1 stores duration and
 * start time as 64-bit values, which are kept as high and low ints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** elst: the edits of a track. */
public class EditListBox extends BoxContainerBase {
	public int entryCount;
	public EditListEntry[] entries;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		// The version is the top byte of versionAndFlags, and only version 1 has the wide fields.
		boolean wide = (versionAndFlags >>> 24) == 1;
		entryCount = in.readInt();
		entries = new EditListEntry[entryCount];
		for (int i = 0; i < entryCount; i++) {
			EditListEntry e = entries[i] = new EditListEntry();
			if (wide) {
				// In the wide form the high half of each 64-bit value comes first, so the order
				// per entry is durationHi, duration, startTimeHi, startTime, rate.
				e.durationHi = in.readInt();
			}
			e.duration = in.readInt();
			if (wide) {
				e.startTimeHi = in.readInt();
			}
			e.startTime = in.readInt();
			e.rate = in.readInt();
		}
	}

	public int getEntryCount() { return entryCount; }
}
