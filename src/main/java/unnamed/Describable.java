package unnamed;

/**
 * Element that provides a description.
 */
public interface Describable
{
	/**
	 * Returns the description
	 * @return String
	 */
	String getDescription();

}
