/*
 * Reads the body of a cprt box: version and flags, a packed 16-bit language code, then the notice
 * text with one trailing NUL removed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** cprt: packed language code and the notice. */
public class CopyrightBox extends BoxContainerBase {
	private int language;
	private String notice;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		language = in.readUnsignedShort();
		// Six bytes of the body are already taken by the four-byte version and flags and the
		// two-byte language, so the rest is the notice.
		byte[] b = new byte[body.length - 6];
		in.readFully(b);
		notice = new String(b, "UTF-8");
		if (notice.endsWith("\0")) {
			notice = notice.substring(0, notice.length() - 1);
		}
	}

	public int getLanguage() { return language; }
	public String getNotice() { return notice; }
}
