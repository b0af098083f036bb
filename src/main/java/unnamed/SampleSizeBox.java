package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** stsz: one size for all samples (sampleSize), or a size per sample when that is 0. */
public class SampleSizeBox extends BoxContainerBase {
	public int sampleSize, sampleCount;
	public int[] sampleSizes;

	protected void read(DataInputStream in) throws IOException {
		versionAndFlags = in.readInt();
		sampleSize = in.readInt();
		sampleCount = in.readInt();
		if (sampleSize == 0) {
			sampleSizes = new int[sampleCount];
			for (int i = 0; i < sampleCount; i++) {
				sampleSizes[i] = in.readInt();
			}
		}
	}
}
