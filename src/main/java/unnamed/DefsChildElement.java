package unnamed;

import java.util.Hashtable;

/**
 * A child that sets the look of a media element (fontStyle, material, outline,
 * chromakey). Put in defs it is converted once, as a DEF'd node other
 * elements use.
 */
public abstract class DefsChildElement extends AbstractDefsElement {
    private String defsId;
    private Hashtable values = new Hashtable();
    private Hashtable ids = new Hashtable();

    /** The attributes the element keeps here; a subclass that keeps its own gives none. */
    protected String[] getAttributeNames() {
        return new String[0];
    }

    public boolean setAttribute(String name, String value) {
        String[] names = getAttributeNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                values.put(name, value);
                return true;
            }
        }
        return super.setAttribute(name, value);
    }

    protected String get(String name) {
        return (String)values.get(name);
    }

    /** A color attribute as XMT-A red, green and blue; null when absent or not a color. */
    protected String getColor(String name) {
        java.awt.Color color = get(name) == null ? null : ValueParser.parseColor(get(name));
        return color == null ? null : TimeFormat.formatColor(color);
    }

    /** The DEF of the node in defs: DEFS_ and the element id. */
    public String getDefsId() {
        if (defsId == null) {
            defsId = IdManager.nextId(40) + (getElementId() == null ? "" : "_" + getElementId());
        }
        return defsId;
    }

    /** The DEF of the node made for one life-cycle step of the media element. */
    protected String defId(int type, ElasId elasId) {
        String id = (String)ids.get(String.valueOf(elasId));
        if (id == null) {
            id = IdManager.nextId(type);
            ids.put(String.valueOf(elasId), id);
        }
        return id;
    }
}
