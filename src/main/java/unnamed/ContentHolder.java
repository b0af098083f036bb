package unnamed;

/**
 * Implementers expose their run as a Vector2D.
 */
public interface ContentHolder
{
	/**
	 * Returns the run
	 * @return Vector2D
	 */
	Vector2D getRun();

}
