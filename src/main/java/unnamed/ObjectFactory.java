/*
 * Builds TimedNode objects from serialized Node data and Widget children from child nodes.
 * createById maps a numeric type id to a class name and creates an instance through reflection
 * with a no-argument constructor. load then gathers as many slots as BitUtil.countSlots gives for
 * the type and passes them to applyStates. Every exception on this path is swallowed, so callers
 * see null or an object whose states were not applied. readElement picks a Widget class from the
 * node's parent index and loads it. Parent index 30 still loads the object but yields no widget.
 */
package unnamed;

/**
 * ObjectFactory — factory for object deserialization.
 * Creates TimedNode instances from binary data with type dispatch.
 */
public class ObjectFactory {
    private static TimedNode createById(int id) {
        Class cls = null;
        try {
            switch (id) {
                // Ids with no case, or whose class cannot be found, leave cls null, so createById
                // returns null.
                case 0: cls = Class.forName("I4lz"); break;
                case 2: cls = Class.forName("I4ki"); break;
                case 3: cls = Class.forName("I4l0"); break;
                case 4: cls = Class.forName("I4kc"); break;
                case 8: cls = Class.forName("I4j9"); break;
                case 11: cls = Class.forName("I4t"); break;
                case 13: cls = Class.forName("I4ir"); break;
                case 15: cls = Class.forName("I4it"); break;
                case 17: cls = Class.forName("I4l1"); break;
                case 18: cls = Class.forName("I4l2"); break;
                case 21: cls = Class.forName("I4l3"); break;
                case 24: cls = Class.forName("I4l4"); break;
                case 26: cls = Class.forName("I4l5"); break;
                case 27: cls = Class.forName("I4iu"); break;
                case 31: cls = Class.forName("I4l6"); break;
                case 43: cls = Class.forName("I4ln"); break;
                case 45: cls = Class.forName("I4l7"); break;
                case 46: cls = Class.forName("I4kf"); break;
                case 48: cls = Class.forName("I4iv"); break;
                case 50: cls = Class.forName("I4iw"); break;
                case 51: cls = Class.forName("I4ma"); break;
                case 53: cls = Class.forName("I4l9"); break;
                case 56: cls = Class.forName("I4jw"); break;
                case 59: cls = Class.forName("I4ju"); break;
                case 60: cls = Class.forName("I4kg"); break;
                case 64: cls = Class.forName("I4mf"); break;
                case 66: cls = Class.forName("I4da"); break;
                case 68: cls = Class.forName("I4mg"); break;
                case 71: cls = Class.forName("I4ix"); break;
                case 73: cls = Class.forName("I4mh"); break;
                case 74: cls = Class.forName("I4mi"); break;
                case 77: cls = Class.forName("I4iy"); break;
                case 78: cls = Class.forName("I4mj"); break;
                case 80: cls = Class.forName("I4kh"); break;
                case 82: cls = Class.forName("I4kd"); break;
                case 86: cls = Class.forName("I4ml"); break;
                case 88: cls = Class.forName("I4iz"); break;
                case 89: cls = Class.forName("I4mm"); break;
                case 90: cls = Class.forName("I4jx"); break;
                case 91: cls = Class.forName("I4mn"); break;
                case 92: cls = Class.forName("I4mo"); break;
                case 94: cls = Class.forName("I4mp"); break;
                case 95: cls = Class.forName("I4mq"); break;
                case 99: cls = Class.forName("I4mr"); break;
                case 110: cls = Class.forName("I4ke"); break;
                case 112: cls = Class.forName("I4dk"); break;
                case 113: cls = Class.forName("I4kk"); break;
                case 114: cls = Class.forName("I4mk"); break;
                case 115: cls = Class.forName("I4mb"); break;
                case 116: cls = Class.forName("I4mc"); break;
                case 118: cls = Class.forName("I4md"); break;
                case 119: cls = Class.forName("I4me"); break;
                default: break;
            }
        } catch (Exception e) {
        }

        TimedNode obj = null;
        if (cls != null) {
            try {
                // Any failure in reflective creation or the cast also results in null.
                obj = (TimedNode) cls.newInstance();
            } catch (Exception e) {
            }
        }
        return obj;
    }

    /** Creates a TimedNode from raw Node data with index and slot assignments. */
    public static TimedNode load(Node node) {
        TimedNode obj = createById(node.getType());
        try {
            if (obj != null) {
                // The slot count depends only on the node's type id.
                int slotCount = BitUtil.countSlots(node.getType());
                Data[] data = new Data[slotCount];
                for (int i = 0; i < slotCount; i++) {
                    data[i] = node.getSlot(i);
                }
                // An exception from getSlot or applyStates still returns the created object,
                // without its states applied.
                obj.applyStates(data);
            }
        } catch (Exception e) {
        }
        return obj;
    }

    /** Reads the node's fields and loads its object, but creates no widget. */
    private static Widget readSkipped(Node node) {
        node.getType();
        // The loaded object is discarded.
        load(node);
        node.isEnd();
        node.hasIndexFlag();
        node.getIndexValue();
        return null;
    }

    /** Reads a child node and creates the correct Widget subclass based on parent type. */
    public static Widget readElement(Node node) {
        Widget element = null;
        switch (node.getParentIndex()) {
            // Each widget is built with no node and -1 for the int arguments; its content comes
            // from load below.
            case 0: element = new ListEntry(null, -1, -1, -1, null); break;
            case 1: element = new Pen(null, -1, -1, -1, null); break;
            case 3: element = new Brush(null, -1, -1, -1, null); break;
            case 27: element = new ShapeItem(null, -1, -1, -1, null); break;
            case 30: return readSkipped(node);
            default: break;
        }
        // Unknown parent indices return null without reading the node.
        if (element != null) {
            element.load(node);
        }
        return element;
    }
}
