/*
 * Declares a binary data source that has a parent and a name, reads an entry from a stream range,
 * writes to a directory path or an archive file, and exposes its bytes.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Interface definition for binary data source */
public interface BinaryRecord
{
	
	BinaryRecord getParent();

	String getName();

	long getLength();
	
	long readEntry(DataInput inStream, long startPos, long length) throws IOException, ArchiveException;
	void writeEntry(BinaryRecord record, String dirPath, byte[] buffer) throws ArchiveException;
	void saveTo(RandomAccessFile arcFile) throws IOException, ArchiveException;
	
	byte[] getBytes();
	
}
