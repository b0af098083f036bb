/*
 * Container box whose only kept child is the data reference box.
 */
package unnamed;

/** dinf: holds the data references. */
public class DataInformationBox extends BoxContainer {
	private DataReferenceBox dataReference;

	/**
	 * If there is more than one such child, the last one read wins; other children are ignored.
	 */
	public void onChildRead(BinaryRecord r) {
		if (r instanceof DataReferenceBox) {
			dataReference = (DataReferenceBox) r;
		}
	}

	public DataReferenceBox getDataReference() {
		return dataReference;
	}
}
