/*
 * Per-ElasId queries: delete position, unique id, and whether positions apply.
 */
package unnamed;

public interface GroupElementInfo {
    int getDeletePosition(final ElasId p0);
    
    String getUniqueId(final ElasId p0);
    
    boolean usesDeletePositions();
}
