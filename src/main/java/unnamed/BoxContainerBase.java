package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Base of every file box: keeps the parent, the type and uuid, where the box stands in the file
 * and its full size. A leaf box reads its body into memory and parses it in read().
 */
public class BoxContainerBase implements BinaryRecord {
	protected BinaryRecord parent;
	protected String type;
	protected byte[] uuid;
	/** File position of the box header. */
	public int offset;
	protected long size;
	protected byte[] body;
	protected int versionAndFlags;

	/** The enclosing box. */
	public BinaryRecord getParent() {
		return parent;
	}

	public String getName() {
		return type;
	}

	/** Full box size, header included. */
	public long getLength() {
		return size;
	}

	public int getSize() {
		return (int) size;
	}

	public int getVersionAndFlags() {
		return versionAndFlags;
	}

	/** Sets the parent, type and uuid before the body is read. */
	public void writeEntry(BinaryRecord parent, String type, byte[] uuid) {
		this.parent = parent;
		this.type = type;
		this.uuid = uuid;
	}

	protected void begin(long position, long length) {
		int header = uuid == null ? 8 : 24;
		offset = (int) (position - header);
		size = length + header;
	}

	public long readEntry(DataInput input, long position, long length) throws IOException, ArchiveException {
		begin(position, length);
		body = new byte[(int) length];
		input.readFully(body);
		read(new DataInputStream(new ByteArrayInputStream(body)));
		return length;
	}

	/** Parses the body; the default keeps it unparsed. */
	protected void read(DataInputStream in) throws IOException {
	}

	protected void writeHeader(RandomAccessFile output) throws IOException {
		output.writeInt((int) size);
		output.writeBytes(type);
		if (uuid != null) {
			output.write(uuid);
		}
	}

	public void saveTo(RandomAccessFile output) throws IOException, ArchiveException {
		writeHeader(output);
		if (body != null) {
			output.write(body);
		}
	}

	public byte[] getBytes() {
		return body;
	}

	protected static String readString(DataInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return new String(b, "ISO-8859-1");
	}
}
