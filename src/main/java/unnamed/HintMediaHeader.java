/*
 * Parses an hmhd body: version and flags, then two 16-bit PDU sizes and three 32-bit bit rates,
 * which the getters return.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** hmhd: PDU sizes and bit rates. */
public class HintMediaHeader extends BoxContainerBase {
	private int maxPduSize, avgPduSize, maxBitRate, avgBitRate, slidingAvgBitRate;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		// readUnsignedShort gives 0..65535, so the PDU sizes are never negative, while the rates
		// are read as signed ints.
		maxPduSize = in.readUnsignedShort();
		avgPduSize = in.readUnsignedShort();
		maxBitRate = in.readInt();
		avgBitRate = in.readInt();
		slidingAvgBitRate = in.readInt();
	}

	public int getMaxPduSize() { return maxPduSize; }
	public int getAvgPduSize() { return avgPduSize; }
	public int getMaxBitRate() { return maxBitRate; }
	public int getAvgBitRate() { return avgBitRate; }
	public int getSlidingAvgBitRate() { return slidingAvgBitRate; }
}
