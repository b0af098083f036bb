package unnamed;

import java.util.Hashtable;

/**
 * A media element played from a file (img, video, audio): its source, and the
 * object descriptor and stream ids of each life-cycle step.
 */
public abstract class ObjectDescriptorElement extends FieldNode {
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
    public String getFileName() {
        return src;
    }

    /** The path of the media file: src taken relative to the XMT-O document. */
    public String getConfigString() {
        return resolve(getElement(), src);
    }

    /** The name relative to the document of the element (a local path for a file url, "#trackId" kept). */
    static String resolve(org.w3c.dom.Element element, String name) {
        try {
            java.net.URI uri = new java.net.URI(element.getOwnerDocument().getDocumentURI()).resolve(name);
            if (!"file".equals(uri.getScheme())) {
                return uri.toString();
            }
            return new java.io.File(uri.getPath()).getPath() + (uri.getFragment() == null ? "" : "#" + uri.getFragment());
        } catch (Exception e) {
            return name;
        }
    }

    private String id(String role, int type, ElasId elasId) {
        String key = role + elasId;
        String id = (String)ids.get(key);
        if (id == null) {
            id = IdManager.nextId(type);
            ids.put(key, id);
        }
        return id;
    }

    public String getObjectDescriptorId(ElasId elasId) {
        return id("od", 4, elasId);
    }

    public String getEsId(ElasId elasId) {
        return id("es", 3, elasId);
    }
}
