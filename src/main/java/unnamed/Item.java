package unnamed;

/** An OCI descriptor (tags 0x40 to 0x5f), kept as bytes. */
public class Item extends Box {

	public static final int[] TYPES = new int[0x20];

	static {
		for (int i = 0; i < TYPES.length; i++) {
			TYPES[i] = 0x40 + i;
		}
	}

	private byte[] body;

	public Item(BitBuffer bits, int tag) throws BoxException {
		super(bits, tag);
	}

	public void parse() {
		body = readRest();
	}

	public void write() {
		writeBytes(body);
	}

	public int size() {
		return body.length;
	}
}
