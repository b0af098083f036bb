package unnamed;

/** An ES id of an object descriptor: a track id (ES_ID_Inc), or minus the ES id (ES_ID_Ref). */
public class EsIdReference {
	public int trackId;

	EsIdReference(int trackId) {
		this.trackId = trackId;
	}
}
