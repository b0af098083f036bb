/*
 * Takes the children of a trak box as BoxContainer reads them and keeps each known type in its own
 * field; other children are dropped, and a later box of the same type replaces an earlier one.
 */
package unnamed;

/** trak: header, media, edits, references and user data of one track. */
public class TrackBox extends BoxContainer {
	public TrackHeaderBox trackHeader;
	public Media media;
	public EditBox edits;
	public TrackReferenceBox trackReference;
	public UserDataBox userData;

	public void onChildRead(BinaryRecord r) {
		if (r instanceof TrackHeaderBox) {
			trackHeader = (TrackHeaderBox) r;
		} else if (r instanceof Media) {
			media = (Media) r;
		} else if (r instanceof EditBox) {
			edits = (EditBox) r;
		} else if (r instanceof TrackReferenceBox) {
			trackReference = (TrackReferenceBox) r;
		} else if (r instanceof UserDataBox) {
			userData = (UserDataBox) r;
		}
	}
}
