package unnamed;

/**
 * The capabilities of the target terminal that the SMIL system tests are
 * checked against.
 */
public class AttributeTarget {
}
