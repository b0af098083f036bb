/*
 * Reads an smhd box: the version and flags, then the balance as a signed 16-bit value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** smhd: balance. */
public class SoundMediaHeader extends BoxContainerBase {
	private int balance;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		balance = in.readShort();
	}

	public int getBalance() { return balance; }
}
