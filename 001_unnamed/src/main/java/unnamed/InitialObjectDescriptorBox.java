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

	/** The 10-bit object descriptor id after the tag and size, -1 without a descriptor. */
	public int getDescriptorId() {
		if (descriptor == null) {
			return -1;
		}
		int i = 1;
		while (i < descriptor.length && (descriptor[i] & 0x80) != 0) {
			i++;
		}
		if (i + 2 >= descriptor.length) {
			return -1;
		}
		return ((descriptor[i + 1] & 0xFF) << 2) | ((descriptor[i + 2] & 0xFF) >> 6);
	}
}
