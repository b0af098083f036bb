/*
 * Keeps the descriptor body as raw bytes and writes it back unchanged.
 */
package unnamed;

/** IPMP_DescriptorPointer (tag 10), kept as bytes. */
public class Entry extends Box {

	private byte[] body;

	public Entry(BitBuffer bits) throws BoxException {
		super(bits, 10);
	}

	public void parse() {
		body = readRest();
	}

	public void write() {
		writeBytes(body);
	}

	/**
	 * The size is just the number of kept bytes.
	 */
	public int size() {
		return body.length;
	}
}
