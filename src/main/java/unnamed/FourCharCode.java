/*
 * Holds a four-character code that is either read as four unsigned bytes, each turned into a char,
 * or built from a string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A four-character code as four chars. */
public class FourCharCode {
	public char[] chars = new char[4];

	public FourCharCode(DataInputStream in) throws IOException {
		for (int i = 0; i < 4; i++) {
			chars[i] = (char) in.readUnsignedByte();
		}
	}

	public FourCharCode(String s) {
		// Takes every char of the string, so a string of any other length gives a code of that
		// length.
		chars = s.toCharArray();
	}

	public String toString() {
		return new String(chars);
	}
}
