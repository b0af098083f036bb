/*
 * Fills its fields as child records arrive: dcom gives the compression type, cmvd the uncompressed
 * size and compressed bytes; other children are ignored, and an IOException leaves the fields as
 * they were.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** cmov: compression type (dcom) and the compressed movie (cmvd: uncompressed size, data). */
public class CompressedMovieBox extends BoxContainer {
	private FourCharCode compressionType;
	private int uncompressedSize;
	private byte[] compressedData;

	public void onChildRead(BinaryRecord r) {
		byte[] b = r.getBytes();
		try {
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(b));
			if (r.getName().equals("dcom")) {
				compressionType = new FourCharCode(in);
			} else if (r.getName().equals("cmvd")) {
				uncompressedSize = in.readInt();
				// Everything after the four-byte size is the data.
				compressedData = new byte[b.length - 4];
				in.readFully(compressedData);
			}
		} catch (IOException e) {
		}
	}

	public FourCharCode getCompressionType() { return compressionType; }
	public int getUncompressedSize() { return uncompressedSize; }
	/**
	 * Zero until a cmvd child has been read.
	 */
	public int getCompressedSize() { return compressedData == null ? 0 : compressedData.length; }
	public byte[] getCompressedData() { return compressedData; }
}
