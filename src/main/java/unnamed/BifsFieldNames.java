package unnamed;

/**
 * Node and field names of the node coding tables, as element and attribute names of the scene
 * XML. The names come from the rows of NodeCodingTable.
 */
public class BifsFieldNames {
    public static String nodeName(int tag) {
        return NodeCodingTable.names[tag];
    }

    public static String fieldName(int tag, int field) {
        return NodeCodingTable.fieldNames[tag][field];
    }
}
