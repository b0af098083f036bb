package unnamed;

/** One matrix row: three values split into high and low halves. */
public class MatrixValue {
	public int hi1, lo1, hi2, lo2, hi3, lo3;

	/** a and b are 16.16 values; c is 16.16, or 2.30 when wide (its top 2 bits go to hi3). */
	MatrixValue(int a, int b, int c, boolean wide) {
		hi1 = a >> 16;
		lo1 = a & 0xFFFF;
		hi2 = b >> 16;
		lo2 = b & 0xFFFF;
		hi3 = wide ? c >> 30 : c >> 16;
		lo3 = wide ? (c >> 14) & 0xFFFF : c & 0xFFFF;
	}
}
