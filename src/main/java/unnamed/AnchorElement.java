package unnamed;

import java.util.Hashtable;

/**
 * The a element: a link around its children. With actuate="onLoad" the link
 * is followed as soon as it is in the scene, otherwise when the user selects it.
 */
public class AnchorElement extends TestedElement {
    private String url;
    private String actuate;
    private Hashtable anchorDefIds = new Hashtable();

    public boolean setAttribute(String name, String value) {
        if ("href".equals(name)) {
            url = value;
            return true;
        }
        if ("actuate".equals(name)) {
            actuate = value;
            return true;
        }
        return super.setAttribute(name, value);
    }

    public String getUrl() {
        return url;
    }

    public boolean isUserActuated() {
        return !"onLoad".equals(actuate);
    }

    public String getAnchorDefId(ElasId elasId) {
        String id = (String)anchorDefIds.get(elasId);
        if (id == null) {
            id = IdManager.nextId(58);
            anchorDefIds.put(elasId, id);
        }
        return id;
    }
}
