/*
 * Empty marker interface; HotspotNode.collectChildren keeps children that implement it.
 */
package unnamed;

public interface Placeholder
{

}
