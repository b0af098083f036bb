/*
 * Parses an ftyp body into its major brand, its minor version and its compatible brands.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** ftyp: major brand, minor version and the compatible brands. */
public class FileTypeBox extends BoxContainerBase {
	public String majorBrand;
	public int minorVersion;
	public String[] brands;

	protected void read(DataInputStream in) throws IOException {
		majorBrand = readString(in, 4);
		minorVersion = in.readInt();
		// The brands fill the body after the 8 bytes of brand and version, so a 20-byte body gives
		// (20-8)/4 = 3 brands.
		brands = new String[(body.length - 8) / 4];
		for (int i = 0; i < brands.length; i++) {
			brands[i] = readString(in, 4);
		}
	}
}
