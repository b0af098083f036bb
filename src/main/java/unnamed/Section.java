/*
 * A box in one of two forms: a bare track id for tags 0x0e and 0x0f, or the full tag 3 form. The
 * tag 3 form has a 16-bit track id, three presence bits and a 5-bit flags field, then an optional
 * 16-bit extra value, length-prefixed text and 16-bit index. A header child, a descriptor child
 * and any entries come last. parse, write and size follow the same field order and conditions.
 */
package unnamed;

public class Section extends Box {

	public static final int[] TYPES    = { 0x03, 0x0e, 0x0f };

	private int trackId;
	private boolean hasExtra;
	private boolean hasText;
	private boolean hasIndex;
	private int flags;
	private int extraValue;
	private int textLength;
	private String text;
	private int indexValue;
	private Header header;
	private Descriptor descriptor;
	private Entry[] entries;
	private int entryCount;

	public Section(int trackId, Header header, Descriptor descriptor) {
		super(3);
		this.trackId = trackId;
		this.hasExtra = false;
		this.hasText  = false;
		this.hasIndex = false;
		this.flags = 0;
		this.header = header;
		this.descriptor = descriptor;
		this.entryCount = 0;
	}

	public Section(int trackId, Header header, Descriptor descriptor, int indexValue) {
		this(trackId, header, descriptor);
		this.hasIndex = true;
		this.indexValue = indexValue;
	}

	public Section(BitBuffer bits) throws BoxException {
		super(bits, 3);
	}
	public Section(BitBuffer bits, int type) throws BoxException {
		super(bits, type);
	}

	public void parse() throws BoxException {
		// ES_ID_Inc (0x0e) holds a 32-bit track id, ES_ID_Ref (0x0f) a 16-bit ES id.
		if (getType() != 3) {
			trackId = super.bits.readBits(getType() == 0x0e ? 32 : 16);
			return;
		}
		trackId  = super.bits.readBits(16);
		hasExtra = super.bits.readBoolean();
		hasText  = super.bits.readBoolean();
		hasIndex = super.bits.readBoolean();
		flags = super.bits.readBits(5);
		if (hasExtra) {
			extraValue = super.bits.readBits(16);
		}
		if (hasText) {
			textLength = super.bits.readBits(8);
			text = super.bits.readString(textLength);
		}
		if (hasIndex) {
			indexValue = super.bits.readBits(16);
		}
		// Children come in a fixed order: the tag 4 header, the tag 6 descriptor, then tag 10
		// entries.
		header = (Header)readChild(4);
		descriptor = (Descriptor)readChild(6);
		entries = (Entry[])readChildren(10, 0, 255);
		entryCount = entries.length;
		// With a kind 2 descriptor, the index is still consumed above but dropped here, so write
		// and size leave it out afterwards.
		if (descriptor != null && descriptor.kind == 2 && hasIndex) {
			hasIndex = false;
		}
	}

	public void write() {
		if (getType() != 3) {
			super.bits.writeBitsValue(trackId, getType() == 0x0e ? 32 : 16);
			return;
		}
		super.bits.writeBitsValue(trackId, 16);
		super.bits.writeBoolean(hasExtra);
		super.bits.writeBoolean(hasText);
		super.bits.writeBoolean(hasIndex);
		super.bits.writeBitsValue(flags, 5);
		if (hasExtra) {
			super.bits.writeBitsValue(extraValue, 16);
		}
		if (hasText) {
			super.bits.writeBitsValue(textLength, 8);
			super.bits.writeStringWithLength(text, textLength);
		}
		if (hasIndex) {
			super.bits.writeBitsValue(indexValue, 16);
		}
		// header and descriptor must both be set, since both are written unconditionally.
		header.write(super.bits);
		descriptor.write(super.bits);
		for (int i=0; i<entryCount; i++) {
			entries[i].write(super.bits);
		}
	}

	public Header getHeader() {
		return header;
	}

	public int getTrackId() {
		return trackId;
	}

	public boolean hasExtraFlag() {
		return hasExtra;
	}

	public int getHeaderType() {
		return header.getType();
	}

	public int getIndexValue() {
		return indexValue;
	}

	public int getHeaderSize() {
		return header.getSize();
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	public int size() {
		if (getType() != 3) {
			return getType() == 0x0e ? 4 : 2;
		}
		// The 16 + 3 + 5 header bits make 3 bytes; for example, an extra value plus a 4-byte text
		// gives 3 + 2 + 5 = 10 before the children.
		int size = 3;
		if (hasExtra) {
			size += 2;
		}
		if (hasText) {
			size += 1+textLength;
		}
		if (hasIndex) {
			size += 2;
		}
		size += header.totalSize();
		size += descriptor.totalSize();
		for (int i=0; i<entryCount; i++) {
			size += entries[i].totalSize();
		}
		return size;
	}

}
