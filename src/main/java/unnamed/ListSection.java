/*
 * A box whose body is a packed 16-bit header (10-bit count, text flag, 5-bit mode) and an optional
 * length-prefixed text. Only when there is no text, three runs of child boxes follow: sections,
 * items, then entries. parse and write walk the same order, and headerSize plus bodySize give the
 * byte size of that layout, so all three must change together.
 */
package unnamed;

public class ListSection extends Box {

	private int count;
	private boolean hasText;
	private int mode;
	private int textLength;
	private String text;
	private java.util.Vector sections;
	private java.util.Vector items;
	private java.util.Vector entries;

	public ListSection(int type, int id, Section track) {
		super(type);
		// The id fills count, which becomes the 10-bit field of the header.
		this.count = id;
		this.hasText = false;
		// Only sections are filled here. items and entries stay null and count as 0 in the
		// getters, so writing and sizing skip them.
		sections = new java.util.Vector();
		sections.addElement(track);
	}

	public ListSection(int type, int id, Section rawTrack, Section clickTrack) {
		super(type);
		this.count = id;
		this.hasText = false;
		sections = new java.util.Vector();
		sections.addElement(rawTrack);
		sections.addElement(clickTrack);
	}

	public ListSection(int id, Section track) {
		this(1, id, track);
	}

	public ListSection(int type, BitBuffer bits) throws BoxException {
		super(bits, type);
	}

	public ListSection(int type, byte[] input, int offset) throws BoxException {
		super(input, offset, type);
	}

	public ListSection(BitBuffer bits) throws BoxException {
		this(1, bits);
	}

	public void readLists() throws BoxException {
		// Children are read in the order sections, items, entries, the same order writeLists
		// emits; each Vector is rebuilt from the array readChildren returns.
		Section[] sectionChildren = (Section[])readChildren(Section.TYPES, 1, 255);
		sections = new java.util.Vector();
		for (int i=0; i<sectionChildren.length; i++) {
			sections.addElement(sectionChildren[i]);
		}

		Item[] itemChildren = (Item[])readChildren(Item.TYPES, 0, 255);
		items = new java.util.Vector();
		for (int i=0; i<itemChildren.length; i++) {
			items.addElement(itemChildren[i]);
		}

		Entry[] entryChildren = (Entry[])readChildren(10, 0, 255);
		entries = new java.util.Vector();
		for (int i=0; i<entryChildren.length; i++) {
			entries.addElement(entryChildren[i]);
		}
	}

	public void parse() throws BoxException {
		readHeader();

		// A text header takes the place of the child lists, so no lists are read after it.
		if (!hasText) {
			readLists();
		}
	}

	public void readHeader() throws BoxException {
		count    = super.bits.readBits(10);
		hasText  = super.bits.readBoolean();
		mode     = super.bits.readBits(5);
		if (hasText) {
			textLength = super.bits.readBits(8);
			text = super.bits.readString(textLength);
		}
	}

	public void writeHeader(int mode) {
		super.bits.writeBitsValue(count, 10);
		super.bits.writeBoolean(hasText);
		super.bits.writeBitsValue(mode, 5);
		if (hasText) {
			super.bits.writeBitsValue(textLength, 8);
			super.bits.writeStringWithLength(text, textLength);
		}
	}

	public void writeLists() {
		for (int i=0; i<getSectionCount(); i++) {
			getSection(i).write(super.bits);
		}
		for (int i=0; i<getItemCount(); i++) {
			getItem(i).write(super.bits);
		}
		for (int i=0; i<getEntryCount(); i++) {
			getEntry(i).write(super.bits);
		}
	}

	public void write() {
		// Output always carries mode 0x1f; the mode read by readHeader is not written back.
		int mode = 0x1f; // 0x1f: 11111
		writeHeader(mode);

		if (!hasText) {
			writeLists();
		}
	}

	public Section getSection(int ndx) {
		return (Section)sections.elementAt(ndx);
	}
	public Entry getEntry(int ndx) {
		return (Entry)entries.elementAt(ndx);
	}
	public Item getItem(int ndx) {
		return (Item)items.elementAt(ndx);
	}

	public int getSectionCount() {
		if (sections == null) {
			return 0;
		}
		return sections.size();
	}
	public int getEntryCount() {
		if (entries == null) {
			return 0;
		}
		return entries.size();
	}
	public int getItemCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	public int getCount() {
		return count;
	}

	public String getText() {
		return text;
	}

	public int getMode() {
		return mode;
	}

	public boolean isEmpty() {
		return hasText;
	}

	public int headerSize() {
		int sizeBits = 0;
		sizeBits += 10; // count
		sizeBits += 1 ; // text flag
		sizeBits += 5 ; // mode
		// The 16 header bits round up to 2 bytes. Text adds its length byte plus textLength bytes,
		// so textLength 5 gives 8.
		int sizeBytes = (sizeBits+7)/8;
		if (hasText) {
			sizeBytes += 1+textLength;
		}
		return sizeBytes;
	}
	public int bodySize() {
		int sizeBytes = 0;
		// Sums each child's totalSize in the same order write uses.
		for (int i=0; i<getSectionCount(); i++) {
			sizeBytes += getSection(i).totalSize();
		}
		for (int i=0; i<getItemCount(); i++) {
			sizeBytes += getItem(i).totalSize();
		}
		for (int i=0; i<getEntryCount(); i++) {
			sizeBytes += getEntry(i).totalSize();
		}
		return sizeBytes;
	}

	public int size() {
		int size = headerSize();
		if (!hasText) {
			size += bodySize();
		}
		return size;
	}

}
