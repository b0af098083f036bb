package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** iods: version and flags, then the initial object descriptor. */
public class InitialObjectDescriptorBox extends BoxContainerBase {
	private byte[] descriptor;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		descriptor = new byte[body.length - 4];
		in.readFully(descriptor);
	}

	public byte[] getDescriptorBytes() {
		return descriptor;
	}

	/** The id of the object descriptor, -1 without one. */
	public int getDescriptorId() {
		try {
			return new ObjectDescriptor(descriptor).getObjectDescriptorId();
		} catch (Exception e) {
			return -1;
		}
	}
}
