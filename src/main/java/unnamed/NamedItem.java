package unnamed;

/**
 * Implementers expose a label string.
 */
public interface NamedItem
{
	/**
	 * Returns the label
	 * @return String
	 */
	String getLabel();

}
