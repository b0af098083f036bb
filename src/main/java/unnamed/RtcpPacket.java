/*
 * Base for RTCP-style records. The header is one byte holding a 2-bit type, a 1-bit flag and a
 * 5-bit code, then a tag byte, then a 16-bit length in 32-bit words, followed by a body that the
 * subclass supplies. readRecord decodes the header and chooses a subclass constructor by tag. That
 * constructor reads the body through readBody, called from inside the base constructor. write
 * emits the header and then writeBody, and toBytes sizes its buffer as 4 header bytes plus size().
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class RtcpPacket {

	private int type;
	private int flag;
	private int code;
	private int tag;
	private int length;

	public RtcpPacket(int tag) {
		this(tag, 0);
	}

	public RtcpPacket(int tag, int code) {
		// Records built for sending use type 2 and flag 0. Their length field stays 0, because
		// write derives the length from size().
		this.type = 2;
		this.flag = 0;

		this.code = code;
		this.tag = tag;
	}

	public RtcpPacket(int type, int flag, int code, int tag, int length, DataInputStream in) throws IOException {
		this.type = type;
		this.flag = flag;
		this.code = code;
		this.tag = tag;
		this.length = length;

		readBody(in);
	}

	public static  RtcpPacket readRecord(DataInputStream in) throws IOException {
		RtcpPacket record;

		// Read the record information
		int head = in.read();
		// For example, a head byte of 0x81 (129) gives type 2, flag 0 and code 1.
		int type = ((head >> 6) & 3);
		int flag = ((head >> 5) & 1);
		int code = (head & 31);
		// read returns -1 at end of stream; such a tag matches no case and yields null.
		int tag = in.read();
		// readShort is signed, so lengths of 0x8000 words or more come back negative.
		short length = in.readShort();

		// Read the record specifics
		switch (tag) {
		// Tags 200 (sender report) and 204 (APP) build a record; any other tag returns null and
		// leaves the body unread.
		case 200:
			record = new RtcpSenderReport(type, flag, code, length, in);
			break;
		case 204:
			record = new RtcpAppPacket(type, flag, code, length, in);
			break;
		default:
			record = null;
		}

		return record;
	}

	public static  RtcpPacket fromBytes(byte b[], int pos, int len) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, pos, len));
		RtcpPacket record = readRecord(in);
		in.close();
		return record;
	}

	abstract public void readBody(DataInputStream in) throws IOException;

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream(4 + size());
		write(new DataOutputStream(b));
		return b.toByteArray();
	}

	public void write(DataOutputStream out) throws IOException {
		out.write(((type & 3) << 6) | ((flag & 1) << 5) | (code & 31));
		out.write(tag);
		// The length is written in 32-bit words, so a 12-byte body gives 3.
		out.writeShort(size() / 4);
		writeBody(out);
	}
	
	abstract public void writeBody(DataOutputStream out) throws IOException;
	
	abstract public int size();

	public int getCode() {
		return code;
	}

	public int getLength() {
		return length;
	}

	public int getTag() {
		return tag;
	}
}
