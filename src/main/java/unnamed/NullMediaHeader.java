package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** nmhd (also odhd, sdhd): version and flags only. */
public class NullMediaHeader extends BoxContainerBase {
	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
	}
}
