package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A track reference list (hint, dpnd, mpod, ipir, sync, cdsc): the referenced track IDs. */
public class TrackIdList extends BoxContainerBase {
	private int[] ids;

	protected void read(DataInputStream in) throws IOException {
		ids = new int[body.length / 4];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = in.readInt();
		}
	}

	public int getTrackIdCount() { return ids.length; }
	public int getTrackId(int i) { return ids[i]; }
}
