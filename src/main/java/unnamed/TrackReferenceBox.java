/*
 * Keeps the TrackIdList children of a tref box in a table keyed by box name, so each has/get pair
 * looks up one reference type. get returns null when that type is absent, and a second list of the
 * same type replaces the first.
 */
package unnamed;

import java.util.Hashtable;

/** tref: the reference lists by type. */
public class TrackReferenceBox extends BoxContainer {
	private final Hashtable lists = new Hashtable();

	/**
	 * Children of any other class are dropped.
	 */
	public void onChildRead(BinaryRecord r) {
		if (r instanceof TrackIdList) {
			lists.put(r.getName(), r);
		}
	}

	public boolean hasHint() { return lists.containsKey("hint"); }
	public boolean hasDpnd() { return lists.containsKey("dpnd"); }
	public boolean hasMpod() { return lists.containsKey("mpod"); }
	public boolean hasIpir() { return lists.containsKey("ipir"); }
	public boolean hasSync() { return lists.containsKey("sync"); }
	public boolean hasCdsc() { return lists.containsKey("cdsc"); }
	public TrackIdList getHint() { return (TrackIdList) lists.get("hint"); }
	public TrackIdList getDpnd() { return (TrackIdList) lists.get("dpnd"); }
	public TrackIdList getMpod() { return (TrackIdList) lists.get("mpod"); }
	public TrackIdList getIpir() { return (TrackIdList) lists.get("ipir"); }
	public TrackIdList getSync() { return (TrackIdList) lists.get("sync"); }
	public TrackIdList getCdsc() { return (TrackIdList) lists.get("cdsc"); }
}
