/*
 * Contract for elements reporting a defs id and whether they sit in defs.
 */
package unnamed;

public interface DefsAware {
    String getDefsId();
    
    boolean isInDefs();
}
