package unnamed;

/** SLConfigDescriptor (tag 6): kind is the predefined value; the fields after it are kept as bytes. */
public class Descriptor extends Box {

	public int kind;
	private byte[] rest;

	public Descriptor(BitBuffer bits) throws BoxException {
		super(bits, 6);
	}

	public void parse() {
		kind = bits.readBits(8);
		rest = readRest();
	}

	public void write() {
		bits.writeBitsValue(kind, 8);
		writeBytes(rest);
	}

	public int size() {
		return 1 + rest.length;
	}
}
