/*
 * Reads a vmhd box body into four unsigned 16-bit fields, which the getters expose unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** vmhd: graphics mode and colour. */
public class VideoMediaHeader extends BoxContainerBase {
	private int graphicsMode, opColorRed, opColorGreen, opColorBlue;

	/**
	 * Consumes exactly 12 bytes in stream order: a 32-bit version/flags word, then four 16-bit
	 * values, each 0 to 65535.
	 */
	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		graphicsMode = in.readUnsignedShort();
		opColorRed = in.readUnsignedShort();
		opColorGreen = in.readUnsignedShort();
		opColorBlue = in.readUnsignedShort();
	}

	public int getGraphicsMode() { return graphicsMode; }
	public int getOpColorRed() { return opColorRed; }
	public int getOpColorGreen() { return opColorGreen; }
	public int getOpColorBlue() { return opColorBlue; }
}
