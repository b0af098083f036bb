/*
 * Reads an stsd box. The version/flags word and the entry count come first, then the children.
 * onChildRead keeps each child that is a SampleEntryBox, and the kept children are then copied
 * into entries.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

/** stsd: version and flags, an entry count, then the sample entries. */
public class SampleDescriptionBox2 extends BoxContainer {
	public SampleEntryBox[] entries;
	private final Vector read = new Vector();

	public long readEntry(DataInput input, long position, long length) throws IOException, ArchiveException {
		begin(position, length);
		versionAndFlags = input.readInt();
		// The stored entry count is discarded, so the number of entries is the number of sample
		// entry children found.
		input.readInt();
		readChildren(input, position + 8, length - 8);
		entries = new SampleEntryBox[read.size()];
		read.copyInto(entries);
		return length;
	}

	public void onChildRead(BinaryRecord r) {
		if (r instanceof SampleEntryBox) {
			read.addElement(r);
		}
	}

	/**
	 * entries is null until readEntry has run.
	 */
	public int getEntryCount() { return entries.length; }
	public SampleEntryBox getEntry(int i) { return entries[i]; }
}
