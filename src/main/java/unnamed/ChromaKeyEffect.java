/*
 * Exposes the chroma-key attributes of a defs child element through getters, each a lookup by
 * attribute name, with the key colour read through getColor.
 */
package unnamed;

/**
 * The chromakey element: a MaterialKey.
 */
public class ChromaKeyEffect extends DefsChildElement {

    /**
     * The attribute names listed for this element; each getter below reads one of them by the same
     * name.
     */
    protected String[] getAttributeNames() {
        return new String[] {"keyColor", "keyed", "rgb", "lowThreshold", "highThreshold", "transparency"};
    }

    public String getDefsKey(ElasId elasId) {
        return defId(46, elasId);
    }

    public String getKeyColor() {
        return getColor("keyColor");
    }

    public String getKeyed() {
        return get("keyed");
    }

    public String getRgb() {
        return get("rgb");
    }

    public String getLowThreshold() {
        return get("lowThreshold");
    }

    public String getHighThreshold() {
        return get("highThreshold");
    }

    public String getTransparency() {
        return get("transparency");
    }
}
