package unnamed;

/**
 * An initial object descriptor as the writer reads it: id, URL or profile levels, the ES ids
 * (ES_ID_Inc as a track id, ES_ID_Ref as minus the ES id) and the ES descriptors as bytes.
 */
public class ObjectDescriptor extends PixelSection {

	/** Reads the descriptor at the start of b, whatever its tag (2 or 0x10). */
	public ObjectDescriptor(byte[] b) throws BoxException {
		super(b[0] & 0xff, b, 0);
	}

	public int getObjectDescriptorId() { return getCount(); }
	public boolean isIncludeInlineProfiles() { return isEnabled(); }
	public boolean hasUrl() { return isEmpty(); }
	public String getUrl() { return getText(); }
	public int getOdProfileLevel() { return getValue(0); }
	public int getSceneProfileLevel() { return getValue(1); }
	public int getAudioProfileLevel() { return getValue(2); }
	public int getVisualProfileLevel() { return getValue(3); }
	public int getGraphicsProfileLevel() { return getValue(4); }

	private java.util.Vector sections(boolean ids) {
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < getSectionCount(); i++) {
			if ((getSection(i).getType() != 3) == ids) {
				v.addElement(getSection(i));
			}
		}
		return v;
	}

	public int getEsIdCount() { return sections(true).size(); }

	public EsIdReference getEsId(int i) {
		Section s = (Section) sections(true).elementAt(i);
		return new EsIdReference(s.getType() == 0x0e ? s.getTrackId() : -s.getTrackId());
	}

	public int getEsDescriptorCount() { return sections(false).size(); }

	public byte[] getEsDescriptor(int i) {
		Section s = (Section) sections(false).elementAt(i);
		BitBuffer out = new BitBuffer(s.totalSize());
		s.write(out);
		return out.getData();
	}
}
