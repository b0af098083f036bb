package unnamed;

/** edts: holds the edit list. */
public class EditBox extends BoxContainer {
	public EditListBox editList;

	public void onChildRead(BinaryRecord r) {
		if (r instanceof EditListBox) {
			editList = (EditListBox) r;
		}
	}
}
