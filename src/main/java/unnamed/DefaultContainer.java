package unnamed;

/**
 * This adds no members and takes its behavior from XmtoNode and the Flag type.
 */
public class DefaultContainer extends XmtoNode implements Flag
{
}
