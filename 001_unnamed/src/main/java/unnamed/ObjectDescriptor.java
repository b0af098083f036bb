package unnamed;

import java.util.Vector;

/**
 * An (initial) object descriptor read from its bytes: id, URL or profile levels, ES ids
 * (ES_ID_Inc, ES_ID_Ref) and the ES descriptors as bytes.
 */
public class ObjectDescriptor {
	private int id, size;
	private boolean inlineProfiles;
	private String url;
	private int[] profiles = new int[5];
	private final Vector esIds = new Vector();
	private final Vector esDescriptors = new Vector();

	public ObjectDescriptor(byte[] b) {
		int i = 1, n = 0;
		while ((b[i] & 0x80) != 0) {
			n = (n << 7) | (b[i++] & 0x7F);
		}
		n = (n << 7) | (b[i++] & 0x7F);
		size = i + n;
		id = ((b[i] & 0xFF) << 2) | ((b[i + 1] & 0xFF) >> 6);
		boolean hasUrl = (b[i + 1] & 0x20) != 0;
		inlineProfiles = (b[i + 1] & 0x10) != 0;
		i += 2;
		if (hasUrl) {
			url = new String(b, i + 1, b[i] & 0xFF);
			return;
		}
		if ((b[0] & 0xFF) == 0x02 || (b[0] & 0xFF) == 0x10) {
			for (int k = 0; k < 5; k++) {
				profiles[k] = b[i++] & 0xFF;
			}
		}
		while (i < size) {
			int tag = b[i++] & 0xFF, start = i - 1, len = 0;
			while ((b[i] & 0x80) != 0) {
				len = (len << 7) | (b[i++] & 0x7F);
			}
			len = (len << 7) | (b[i++] & 0x7F);
			if (tag == 0x0E) {
				esIds.addElement(new EsIdReference(((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF)));
			} else if (tag == 0x0F) {
				esIds.addElement(new EsIdReference(-(((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF))));
			} else if (tag == 0x03) {
				byte[] es = new byte[i + len - start];
				System.arraycopy(b, start, es, 0, es.length);
				esDescriptors.addElement(es);
			}
			i += len;
		}
	}

	/** Size with tag and length bytes. */
	public int getSize() { return size; }
	public int getObjectDescriptorId() { return id; }
	public boolean isIncludeInlineProfiles() { return inlineProfiles; }
	public boolean hasUrl() { return url != null; }
	public String getUrl() { return url; }
	public int getOdProfileLevel() { return profiles[0]; }
	public int getSceneProfileLevel() { return profiles[1]; }
	public int getAudioProfileLevel() { return profiles[2]; }
	public int getVisualProfileLevel() { return profiles[3]; }
	public int getGraphicsProfileLevel() { return profiles[4]; }
	public int getEsIdCount() { return esIds.size(); }
	public EsIdReference getEsId(int i) { return (EsIdReference) esIds.elementAt(i); }
	public int getEsDescriptorCount() { return esDescriptors.size(); }
	public byte[] getEsDescriptor(int i) { return (byte[]) esDescriptors.elementAt(i); }
}
