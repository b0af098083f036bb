package unnamed;

/**
 * This adds no members and takes its behavior from ElementNode2 and the Flag type.
 */
public class DefaultContainer extends ElementNode2 implements Flag
{
}
