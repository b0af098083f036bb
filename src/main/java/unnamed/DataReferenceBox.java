/*
 * Reads a dref box and collects each DataReferenceEntry child in read order. Entries are then
 * reached by index.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

/** dref: version and flags, an entry count, then the entries as boxes. */
public class DataReferenceBox extends BoxContainer {
	private final Vector entries = new Vector();

	public long readEntry(DataInput input, long position, long length) throws IOException, ArchiveException {
		begin(position, length);
		versionAndFlags = input.readInt();
		// The stored entry count is read and dropped, so getEntryCount reflects the children
		// actually parsed.
		input.readInt();
		// The children begin 8 bytes in, after the version-and-flags int and the count int.
		readChildren(input, position + 8, length - 8);
		return length;
	}

	public void onChildRead(BinaryRecord r) {
		if (r instanceof DataReferenceEntry) {
			entries.addElement(r);
		}
	}

	public int getEntryCount() {
		return entries.size();
	}

	public DataReferenceEntry getEntry(int i) {
		return (DataReferenceEntry) entries.elementAt(i);
	}
}
