package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A node with SMIL timing: it keeps the timing attributes for the timing model,
 * the timing nodes its children attach to it, and the TemporalTransform and
 * TemporalGroup names of each life-cycle step.
 */
public abstract class TimingElement extends TestedElement {
    private static final String[] TIMING_ATTRIBUTES = {"begin", "end", "dur", "repeatCount", "repeatDur", "fill"};

    private Hashtable timing = new Hashtable();
    private Vector childElements = new Vector();
    private Hashtable transformDefs = new Hashtable();
    private Hashtable groupDefs = new Hashtable();
    private Hashtable defIds = new Hashtable();

    public boolean setAttribute(String name, String value) {
        for (int i = 0; i < TIMING_ATTRIBUTES.length; i++) {
            if (TIMING_ATTRIBUTES[i].equals(name)) {
                timing.put(name, value.trim());
                return true;
            }
        }
        return super.setAttribute(name, value);
    }

    /** The value of a timing attribute; "" when it is absent. */
    public String getTiming(String name) {
        String value = (String)timing.get(name);
        return value == null ? "" : value;
    }

    /** Called by a child with the timing node (DEF'd) that its parent's TemporalGroup uses. */
    public void attachTimingElement(Element timingElement) {
        childElements.add(timingElement);
    }

    public Vector getChildElements() {
        return childElements;
    }

    public String getTransformDef(ElasId elasId) {
        String def = (String)transformDefs.get(elasId);
        if (def == null) {
            def = IdManager.nextId(55);
            transformDefs.put(elasId, def);
        }
        return def;
    }

    public String getGroupDef(ElasId elasId) {
        String def = (String)groupDefs.get(elasId);
        if (def == null) {
            def = IdManager.nextId(56);
            groupDefs.put(elasId, def);
        }
        return def;
    }

    /** The DEF of one node of a step: the IdManager prefix, and the element id when it has one. */
    protected String defId(String role, int type, ElasId elasId) {
        String key = role + elasId;
        String id = (String)defIds.get(key);
        if (id == null) {
            id = IdManager.nextId(type);
            if (getElementId() != null) {
                id = id + "_" + getElementId();
            }
            defIds.put(key, id);
        }
        return id;
    }
}
