package unnamed;

import java.io.DataInput;

/** A box of a type no class reads: its body is skipped. */
public class UnknownBox extends BoxContainerBase {
	public long readEntry(DataInput input, long position, long length) {
		begin(position, length);
		return 0;
	}
}
