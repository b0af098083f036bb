/*
 * Empty marker interface with no members; DefaultContainer implements it.
 */
package unnamed;

public interface Flag
{
}
