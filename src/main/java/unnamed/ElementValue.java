/*
 * Something that hands back a single held object.
 */
package unnamed;

public interface ElementValue {
    Object getContent();
}
