package unnamed;

import java.io.DataInput;
import java.io.File;

/** mdat: its payload stays in the file; data is null then. */
public class MediaData extends BoxContainerBase {
	public byte[] data;
	private File file;

	public long readEntry(DataInput input, long position, long length) {
		begin(position, length);
		file = ((MovieBox) parent).file;
		return 0;
	}

	public int getOffset() {
		return offset;
	}

	public long getLongSize() {
		return size;
	}

	/** Payload size, without the header. */
	public int getDataLength() {
		return (int) size - 8;
	}

	public File getFile() {
		return file;
	}

	public byte[] getBytes() {
		return data;
	}
}
