package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** mdhd. Times of a version 1 box are 64 bits: the High fields hold the upper half. */
public class MediaHeader extends BoxContainerBase {
	public int creationTime, creationTimeHigh, modificationTime, modificationTimeHigh;
	public int timeScale, duration, durationHigh, language, quality;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		boolean wide = (versionAndFlags >>> 24) == 1;
		if (wide) {
			creationTimeHigh = in.readInt();
		}
		creationTime = in.readInt();
		if (wide) {
			modificationTimeHigh = in.readInt();
		}
		modificationTime = in.readInt();
		timeScale = in.readInt();
		if (wide) {
			durationHigh = in.readInt();
		}
		duration = in.readInt();
		language = in.readUnsignedShort();
		quality = in.readUnsignedShort();
	}
}
