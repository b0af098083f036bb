/*
 * An RTCP-style APP record with tag 204, holding an int id, a four-byte name and an array of ints.
 * It is built directly for sending, or read from a stream by RtcpPacket.readRecord after the
 * header has been read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RtcpAppPacket extends RtcpPacket {
	private int id;
	private byte fourCC[];
	private int values[];

	public RtcpAppPacket(int id, String tag, int values[]) {
		super(204);
		this.id = id;
		// A tag that does not encode to exactly four bytes becomes "TEST", so fourCC is always four
		// bytes.
		if (tag.getBytes().length != 4) {
			tag = "TEST";
		}
		// getBytes uses the platform default charset, both for the length check above and here.
		this.fourCC = tag.getBytes();
		this.values = values;
	}

	public RtcpAppPacket(int type, int flag, int code, short length, DataInputStream in) throws IOException {
		super(type, flag, code, 204, length, in);
	}

	public void readBody(DataInputStream in) throws IOException {
		this.id = in.readInt();
		this.fourCC = new byte[4];
		for (int i = 0; i < fourCC.length; i++) {
			this.fourCC[i] = (byte) in.readUnsignedByte();
		}
		// Length counts 32-bit words after the header. The id and the name take two of them, and
		// the rest are values. For example, a length of 5 gives 3 values.
		int numValues = getLength() - 2;
		values = new int[numValues];
		for (int i = 0; i < numValues; i++) {
			values[i] = in.readInt();
		}
	}
	
	public void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(id);
		for (int i = 0; i < fourCC.length; i++) {
			out.writeByte(fourCC[i]);
		}
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	public int size() {
		// Body bytes are 4 for the id, 4 for the name and 4 per value. The base writes size()/4 as
		// the length, which is 2 plus the value count, so readBody recovers the same count.
		return 8 + values.length * 4;
	}

	public String getName() {
		return new String(fourCC);
	}

	public int[] getValues() {
		return values;
	}
	
}
