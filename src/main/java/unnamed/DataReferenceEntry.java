package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A data reference (url, urn, alis...): version and flags, then the location bytes. */
public class DataReferenceEntry extends BoxContainerBase {
	private byte[] data;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		data = new byte[body.length - 4];
		in.readFully(data);
	}

	public FourCharCode getType() {
		return new FourCharCode(type);
	}

	public byte[] getData() {
		return data;
	}
}
