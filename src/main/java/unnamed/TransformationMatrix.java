/*
 * Reads the nine ints of a mvhd or tkhd matrix row by row into three MatrixValue objects, passing
 * true only for the last row.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** The 3x3 matrix of mvhd and tkhd. */
public class TransformationMatrix {
	public MatrixValue row0, row1, row2;

	TransformationMatrix(DataInputStream in) throws IOException {
		row0 = new MatrixValue(in.readInt(), in.readInt(), in.readInt(), false);
		row1 = new MatrixValue(in.readInt(), in.readInt(), in.readInt(), false);
		row2 = new MatrixValue(in.readInt(), in.readInt(), in.readInt(), true);
	}
}
