package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** stco (co64 too, whose 64-bit offsets keep their low half): file offsets of the chunks. */
public class ChunkOffsetBox extends BoxContainerBase {
	public int entryCount;
	public int[] offsets;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		entryCount = in.readInt();
		offsets = new int[entryCount];
		for (int i = 0; i < entryCount; i++) {
			offsets[i] = type.equals("co64") ? (int) in.readLong() : in.readInt();
		}
	}

	public int getEntryCount() { return entryCount; }
	public int getChunkOffset(int i) { return offsets[i]; }
}
