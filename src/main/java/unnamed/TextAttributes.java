package unnamed;

/**
 * Text attributes of a style.
 */
public interface TextAttributes
{
	/**
	 * Returns the family
	 * @return String
	 */
	String getFamily();

	/**
	 * Returns the justify
	 * @return String
	 */
	String getJustify();

	/**
	 * Returns the size
	 * @return String
	 */
	String getSize();

	/**
	 * Returns the spacing
	 * @return String
	 */
	String getSpacing();

	/**
	 * Returns the style
	 * @return String
	 */
	String getStyle();

	/**
	 * Returns the topToBottom.
	 * @return	The topToBottom
	 */
	String getTopToBottom();

}
