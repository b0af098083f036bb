/*
 * Per-attribute-name queries an element answers: type, mapped name and type, current value,
 * default, filtered value, and a unique id per ElasId.
 */
package unnamed;

public interface AttributeProvider {
    String filterValue(final String p0, final String p1, final int p2, final int p3);
    
    int getAttributeMapType(final String p0);
    
    String getAttributeValue(final String p0);
    
    String getAttributeMapName(final String p0);
    
    String getDefaultString(final String p0);
    
    String getUniqueIdFor(final String p0, final ElasId p1);
    
    int getAttributeType(final String p0);
}
