package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Scene replacement: 6 reserved bits, the use-names flag, a 0 bit (no prototypes), the scene node
 * in the top node type 27, then a routes flag; with routes, a 1 bit before each route and a
 * closing 0 bit. A route is a 0 bit (no route id), the departure node id and OUT field code, the
 * arrival node id and IN field code; getRoutes holds them as {outNode, outCode, inNode, inCode}.
 */
public class SourceElement extends SceneNode {
    private boolean useNames;
    private TreeNode node;
    private final Vector routes = new Vector();

    public SourceElement() {
        super(3, 0);
    }

    public void decode(final BitBuffer buf, final DecoderConfig config, final Hashtable table) throws DecodeException {
        buf.readBits(6);
        useNames = buf.readBit();
        config.useNames = useNames;
        if (buf.readBit()) {
            throw new DecodeException();
        }
        node = TreeNode.readNode(buf, config, table, null, 27);
        if (buf.readBit()) {
            while (buf.readBit()) {
                if (buf.readBit()) {
                    throw new DecodeException();
                }
                final int[] route = new int[4];
                route[0] = buf.readBits(config.nodeIdBits);
                route[1] = buf.readBits(TreeCodec.slotLevel(nodeType(table, route[0]), 2));
                route[2] = buf.readBits(config.nodeIdBits);
                route[3] = buf.readBits(TreeCodec.slotLevel(nodeType(table, route[2]), 1));
                routes.addElement(route);
            }
        }
    }

    private static int nodeType(final Hashtable table, final int id) throws DecodeException {
        final TreeNode target = (TreeNode)table.get(new Integer(id));
        if (target == null) {
            throw new DecodeException();
        }
        return target.getSlotMask();
    }

    public void encode(final BitBuffer buf, final DecoderConfig config, final Hashtable table) throws DecodeException {
        buf.writeBits(0, 6);
        buf.writeBit(useNames);
        buf.writeBit(false);
        node.writeAt(buf, null, 27);
        buf.writeBit(!routes.isEmpty());
        if (!routes.isEmpty()) {
            for (int i = 0; i < routes.size(); ++i) {
                final int[] route = (int[])routes.elementAt(i);
                buf.writeBit(true);
                buf.writeBit(false);
                buf.writeBits(route[0], config.nodeIdBits);
                buf.writeBits(route[1], TreeCodec.slotLevel(nodeType(table, route[0]), 2));
                buf.writeBits(route[2], config.nodeIdBits);
                buf.writeBits(route[3], TreeCodec.slotLevel(nodeType(table, route[2]), 1));
            }
            buf.writeBit(false);
        }
    }

    public TreeNode getNode() {
        return node;
    }

    public Vector getRoutes() {
        return routes;
    }
}
