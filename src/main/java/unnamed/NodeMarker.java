/*
 * Empty marker interface with no members; TimedNode implements it.
 */
package unnamed;

public interface NodeMarker
{
}
