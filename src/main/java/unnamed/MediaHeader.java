/*
 * Reads the media header box field by field: version and flags, times, timescale, duration, then
 * language and quality. A version 1 box puts a high 32-bit word before each of the three wide
 * values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** mdhd. Times of a version 1 box are 64 bits: the High fields hold the upper half. */
public class MediaHeader extends BoxContainerBase {
	public long creationTime, modificationTime;
	public int creationTimeHigh, modificationTimeHigh;
	public int timeScale, duration, durationHigh, language, quality;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		boolean wide = (versionAndFlags >>> 24) == 1;
		if (wide) {
			creationTimeHigh = in.readInt();
		}
		// Low words are kept unsigned in a long; duration is kept as a signed int.
		creationTime = in.readInt() & 0xFFFFFFFFL;
		if (wide) {
			modificationTimeHigh = in.readInt();
		}
		modificationTime = in.readInt() & 0xFFFFFFFFL;
		timeScale = in.readInt();
		if (wide) {
			durationHigh = in.readInt();
		}
		duration = in.readInt();
		language = in.readUnsignedShort();
		quality = in.readUnsignedShort();
	}
}
