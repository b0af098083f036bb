/*
 * Parses an hdlr body: version and flags, three four-character codes, 8 reserved bytes, and then
 * the name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** hdlr: component type (0 in MPEG-4), handler type, manufacturer and name. */
public class HandlerBox extends BoxContainerBase {
	public FourCharCode componentType, componentSubType, manufacturer;
	public String name;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		componentType = new FourCharCode(in);
		componentSubType = new FourCharCode(in);
		manufacturer = new FourCharCode(in);
		in.skipBytes(8);
		// 24 bytes come before the name: 4 of version and flags, 12 of codes and 8 reserved.
		int n = body.length - 24;
		// When the component type is non-zero, the name starts with a count byte, capped at the
		// n-1 bytes left; otherwise every byte that is left forms the name.
		if (n > 0 && componentType.chars[0] != 0) {
			n = Math.min(in.readUnsignedByte(), n - 1);
		}
		name = readString(in, n);
		// Drops one trailing NUL terminator.
		if (name.endsWith("\0")) {
			name = name.substring(0, name.length() - 1);
		}
	}
}
