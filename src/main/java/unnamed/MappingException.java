/*
 * Checked exception type that adds no members of its own.
 */
package unnamed;

public class MappingException extends java.lang.Exception
{
}
