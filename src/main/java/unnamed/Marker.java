/*
 * Empty marker interface with no members; HotspotNode implements it.
 */
package unnamed;

public interface Marker
{
}
