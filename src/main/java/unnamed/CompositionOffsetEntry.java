package unnamed;

/** One ctts run: sampleCount samples with the same composition offset. */
public class CompositionOffsetEntry {
	public int sampleCount, offset;
}
