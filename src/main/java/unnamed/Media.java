/*
 * Sorts each child record passed to onChildRead by its type into one of four fields, and ignores
 * records of any other type.
 */
package unnamed;

/** mdia: media header, handler, media information and user data. */
public class Media extends BoxContainer {
	public MediaHeader header;
	public HandlerBox handler;
	public MediaInformation mediaInfo;
	public UserDataBox userData;

	/**
	 * A later child of the same type replaces the earlier one. A field stays null until a child of
	 * its type arrives.
	 */
	public void onChildRead(BinaryRecord r) {
		if (r instanceof MediaHeader) {
			header = (MediaHeader) r;
		} else if (r instanceof HandlerBox) {
			handler = (HandlerBox) r;
		} else if (r instanceof MediaInformation) {
			mediaInfo = (MediaInformation) r;
		} else if (r instanceof UserDataBox) {
			userData = (UserDataBox) r;
		}
	}
}
