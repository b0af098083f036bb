/*
 * Declares no members; implementing classes carry it purely as a type tag.
 */
package unnamed;

public interface ElementMarker {
}
