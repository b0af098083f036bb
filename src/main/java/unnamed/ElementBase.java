package unnamed;

import java.util.Hashtable;

/**
 * A media element's child played from a file (texture): its source, and the
 * object descriptor and stream ids, one pair in defs and one per life-cycle
 * step of the media element otherwise.
 */
public abstract class ElementBase extends XmtoNode {
    private String src;
    private Hashtable ids = new Hashtable();

    public boolean setAttribute(String name, String value) {
        if ("src".equals(name)) {
            src = value;
            return true;
        }
        return super.setAttribute(name, value);
    }

    /** The src attribute as written: the StreamSource url. */
    public String getSourceUrl() {
        return src;
    }

    /** The path of the media file: src taken relative to the XMT-O document. */
    public String getDecoderSource() {
        return ObjectDescriptorElement.resolve(getElement(), src);
    }

    private String id(String role, int type, Object elasId) {
        String key = role + elasId;
        String id = (String)ids.get(key);
        if (id == null) {
            id = IdManager.nextId(type);
            ids.put(key, id);
        }
        return id;
    }

    public String getObjectDescriptorId() {
        return id("od", 4, null);
    }

    public String getObjectDescriptorId(ElasId elasId) {
        return id("od", 4, elasId);
    }

    public String getEsId() {
        return id("es", 3, null);
    }

    public String getEsId(ElasId elasId) {
        return id("es", 3, elasId);
    }
}
