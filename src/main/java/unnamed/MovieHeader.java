/*
 * Reads the movie header box in order: version and flags, creation and modification times,
 * timescale and duration, rate and volume, a matrix, the preview, poster, selection and current
 * times, and the next track id. Every value is then exposed through a getter. A version 1 box
 * carries an extra high word before each of the three wide values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** mvhd. Times of a version 1 box are 64 bits: the High getters give the upper half. */
public class MovieHeader extends BoxContainerBase {
	private long creationTime, modificationTime;
	private int creationTimeHigh, modificationTimeHigh;
	private int timeScale, duration, durationHigh, preferredRate, preferredVolume;
	private TransformationMatrix matrix;
	private int previewTime, previewDuration, posterTime, selectionTime, selectionDuration, currentTime, nextTrackId;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		boolean wide = (versionAndFlags >>> 24) == 1;
		if (wide) {
			creationTimeHigh = in.readInt();
		}
		// Low words are widened to unsigned longs; duration stays a signed int.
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
		// Rate is kept as the raw 32-bit word and volume as a signed 16-bit value, both unscaled.
		preferredRate = in.readInt();
		preferredVolume = in.readShort();
		// 10 bytes between volume and matrix are skipped unread.
		in.skipBytes(10);
		// The matrix reads from the same stream, so it must consume exactly its own bytes for the
		// fields after it to line up.
		matrix = new TransformationMatrix(in);
		previewTime = in.readInt();
		previewDuration = in.readInt();
		posterTime = in.readInt();
		selectionTime = in.readInt();
		selectionDuration = in.readInt();
		currentTime = in.readInt();
		nextTrackId = in.readInt();
	}

	public long getCreationTime() { return creationTime; }
	public int getCreationTimeHigh() { return creationTimeHigh; }
	public long getModificationTime() { return modificationTime; }
	public int getModificationTimeHigh() { return modificationTimeHigh; }
	public int getTimeScale() { return timeScale; }
	public int getDuration() { return duration; }
	public int getDurationHigh() { return durationHigh; }
	public int getPreferredRate() { return preferredRate; }
	public int getPreferredVolume() { return preferredVolume; }
	public TransformationMatrix getMatrix() { return matrix; }
	public int getPreviewTime() { return previewTime; }
	public int getPreviewDuration() { return previewDuration; }
	public int getPosterTime() { return posterTime; }
	public int getSelectionTime() { return selectionTime; }
	public int getSelectionDuration() { return selectionDuration; }
	public int getCurrentTime() { return currentTime; }
	public int getNextTrackId() { return nextTrackId; }
}
