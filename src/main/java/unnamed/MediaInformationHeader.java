/*
 * Reads the graphics mode, three colour components and balance from the box and exposes each
 * through a getter.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** gmhd (its gmin): graphics mode, colour and balance. */
public class MediaInformationHeader extends BoxContainerBase {
	private int transferMode, opColorRed, opColorGreen, opColorBlue, balance;

	protected void read(DataInputStream in) throws IOException {
		// The first 8 bytes are skipped unread, so version and flags come from bytes 8 to 11.
		in.skipBytes(8);
		versionAndFlags = in.readInt();
		transferMode = in.readUnsignedShort();
		opColorRed = in.readUnsignedShort();
		opColorGreen = in.readUnsignedShort();
		opColorBlue = in.readUnsignedShort();
		// Balance is signed; the other values are unsigned 16-bit.
		balance = in.readShort();
	}

	public int getTransferMode() { return transferMode; }
	public int getOpColorRed() { return opColorRed; }
	public int getOpColorGreen() { return opColorGreen; }
	public int getOpColorBlue() { return opColorBlue; }
	public int getBalance() { return balance; }
}
