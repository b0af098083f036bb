/*
 * Adds no members to AbstractMapper; IgnoredElementConverter extends it.
 */
package unnamed;

public abstract class AbstractElementConverter extends AbstractMapper {
}
