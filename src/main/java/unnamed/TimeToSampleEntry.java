package unnamed;

/** One stts run: sampleCount samples of sampleDuration each. */
public class TimeToSampleEntry {
	public int sampleCount, sampleDuration;
}
