package unnamed;

/** One dtts run: sampleCount samples with the same decoding offset. */
public class DecodingTimeEntry {
	public int sampleCount, offset;
}
