package unnamed;

/**
 * An object descriptor: a tag byte, a size in 7-bit groups, then the body that the subclass
 * parses and writes. Children are descriptors of given tags that follow in the body.
 */
public abstract class Box {

	protected BitBuffer bits;
	private int type;
	private int end;

	public Box(int tag) {
		this.type = tag;
	}

	/** Reads the descriptor at the position of bits: its tag must be tag. */
	public Box(BitBuffer bits, int tag) throws BoxException {
		this.bits = bits;
		this.type = bits.readBits(8);
		if (type != tag) {
			throw new BoxException();
		}
		int size = 0, b;
		do {
			b = bits.readBits(8);
			size = (size << 7) | (b & 0x7f);
		} while ((b & 0x80) != 0);
		end = bits.bytePosition() + size;
		parse();
		bits.skipBytes(end - bits.bytePosition());
	}

	public Box(byte[] in, int off, int tag) throws BoxException {
		this(new BitBuffer(in, off), tag);
	}

	public abstract void parse() throws BoxException;

	public abstract void write();

	/** Body size in bytes. */
	public abstract int size();

	public int getType() {
		return type;
	}

	public int getSize() {
		return size();
	}

	/** Size with the tag and the size bytes. */
	public int totalSize() {
		int size = size();
		return 1 + (size < 0x80 ? 1 : size < 0x4000 ? 2 : size < 0x200000 ? 3 : 4) + size;
	}

	public void write(BitBuffer out) {
		bits = out;
		int size = size();
		bits.writeBitsValue(type, 8);
		for (int shift = (totalSize() - size - 2) * 7; shift > 0; shift -= 7) {
			bits.writeBitsValue(0x80 | ((size >> shift) & 0x7f), 8);
		}
		bits.writeBitsValue(size & 0x7f, 8);
		write();
	}

	/** The bytes of the body not read yet. */
	protected int remaining() {
		return end - bits.bytePosition();
	}

	private int nextTag() {
		return remaining() > 0 ? bits.getData()[bits.bytePosition()] & 0xff : -1;
	}

	/** The next descriptor when its tag is tag, else null. */
	public Box readChild(int tag) throws BoxException {
		return nextTag() == tag ? create(bits, tag) : null;
	}

	public Box[] readChildren(int tag, int min, int max) throws BoxException {
		return readChildren(new int[] {tag}, min, max);
	}

	/** The descriptors that follow while their tags are among tags: from min to max of them. */
	public Box[] readChildren(int[] tags, int min, int max) throws BoxException {
		java.util.Vector read = new java.util.Vector();
		while (read.size() < max && has(tags, nextTag())) {
			read.addElement(create(bits, nextTag()));
		}
		if (read.size() < min) {
			throw new BoxException();
		}
		Box[] boxes = (Box[]) java.lang.reflect.Array.newInstance(classOf(tags[0]), read.size());
		read.copyInto(boxes);
		return boxes;
	}

	private static boolean has(int[] tags, int tag) {
		for (int i = 0; i < tags.length; i++) {
			if (tags[i] == tag) {
				return true;
			}
		}
		return false;
	}

	private static Class classOf(int tag) {
		switch (tag) {
			case 0x03: case 0x0e: case 0x0f: return Section.class;
			case 0x04: return Header.class;
			case 0x06: return Descriptor.class;
			case 0x0a: return Entry.class;
			default: return Item.class;
		}
	}

	private static Box create(BitBuffer bits, int tag) throws BoxException {
		switch (tag) {
			case 0x03: case 0x0e: case 0x0f: return new Section(bits, tag);
			case 0x04: return new Header(bits);
			case 0x06: return new Descriptor(bits);
			case 0x0a: return new Entry(bits);
			default: return new Item(bits, tag);
		}
	}

	/** The body bytes not read yet, consumed. */
	protected byte[] readRest() {
		byte[] rest = new byte[Math.max(0, remaining())];
		for (int i = 0; i < rest.length; i++) {
			rest[i] = (byte) bits.readBits(8);
		}
		return rest;
	}

	protected void writeBytes(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			bits.writeBitsValue(b[i], 8);
		}
	}
}
