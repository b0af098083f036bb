/*
 * Declares no members; TreeCodec implements it.
 */
package unnamed;

public interface TreeMarker {
}
