package unnamed;

/** One edit: duration (movie units), media start time (-1: empty edit) and 16.16 rate. */
public class EditListEntry {
	public int duration, durationHi, startTime, startTimeHi, rate;
}
