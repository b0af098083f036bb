package unnamed;

import java.util.Vector;

/** udta: copyrights, hint information, TKID and VERS names, uuid boxes. */
public class UserDataBox extends BoxContainer {
	private final Vector copyrights = new Vector();
	private final Vector uuids = new Vector();
	private HintInfoBox hintInfo;
	private String tkid, version;

	public void onChildRead(BinaryRecord r) {
		String t = r.getName();
		if (r instanceof CopyrightBox) {
			copyrights.addElement(r);
		} else if (r instanceof UuidBox) {
			uuids.addElement(r);
		} else if (r instanceof HintInfoBox) {
			// The first HintInfoBox is kept, and each later one is passed to its add.
			if (hintInfo == null) {
				hintInfo = (HintInfoBox) r;
			} else {
				hintInfo.add((HintInfoBox) r);
			}
		} else if (t.equals("TKID")) {
			// new String(byte[]) decodes with the platform's default charset.
			tkid = new String(r.getBytes());
		} else if (t.equals("VERS")) {
			version = new String(r.getBytes());
		}
	}

	public int getCopyrightCount() { return copyrights.size(); }
	public CopyrightBox getCopyright(int i) { return (CopyrightBox) copyrights.elementAt(i); }
	public HintInfoBox getHintInfo() { return hintInfo; }
	public String getTkid() { return tkid; }
	public String getVersion() { return version; }
	public int getUuidCount() { return uuids.size(); }
	public UuidBox getUuid(int i) { return (UuidBox) uuids.elementAt(i); }
}
