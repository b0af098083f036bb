/*
 * Parses a tkhd body into fields read through getters. The version, the top 8 bits of the first
 * int, decides whether each of the three times has a leading high word, so the fields that follow
 * shift by the same amount.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** tkhd. Times of a version 1 box are 64 bits: the Hi getters give the upper half. */
public class TrackHeaderBox extends BoxContainerBase {
	public int trackId;
	private long creationTime, modifyTime;
	private int creationTimeHi, modifyTimeHi, duration, durationHi;
	private int layer, alternateGroup, volume, trackWidth, trackHeight;
	private TransformationMatrix matrix;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		boolean wide = (versionAndFlags >>> 24) == 1;
		if (wide) {
			creationTimeHi = in.readInt();
		}
		// Masking to long keeps the low 32 bits unsigned, while the high words stay raw signed
		// ints.
		creationTime = in.readInt() & 0xFFFFFFFFL;
		if (wide) {
			modifyTimeHi = in.readInt();
		}
		modifyTime = in.readInt() & 0xFFFFFFFFL;
		trackId = in.readInt();
		// This is the reserved int between track id and duration.
		in.readInt();
		if (wide) {
			durationHi = in.readInt();
		}
		duration = in.readInt();
		// These are the two reserved ints after the duration.
		in.skipBytes(8);
		layer = in.readShort();
		alternateGroup = in.readShort();
		volume = in.readShort();
		// This is the reserved 16 bits after volume; the matrix then reads nine ints, and width
		// and height follow it.
		in.readShort();
		matrix = new TransformationMatrix(in);
		trackWidth = in.readInt();
		trackHeight = in.readInt();
	}

	public long getCreationTime() { return creationTime; }
	public int getCreationTimeHi() { return creationTimeHi; }
	public long getModifyTime() { return modifyTime; }
	public int getModifyTimeHi() { return modifyTimeHi; }
	public int getTrackId() { return trackId; }
	public int getDuration() { return duration; }
	public int getDurationHi() { return durationHi; }
	public int getLayer() { return layer; }
	public int getAlternateGroup() { return alternateGroup; }
	public int getVolume() { return volume; }
	public TransformationMatrix getMatrix() { return matrix; }
	public int getTrackWidth() { return trackWidth; }
	public int getTrackHeight() { return trackHeight; }
}
