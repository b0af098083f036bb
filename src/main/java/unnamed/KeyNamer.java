package unnamed;

/**
 * Provides generated style ids per owner.
 */
public interface KeyNamer {

	/**
	 * Get the style id to use for the given owner.
	 * @param unique used for the key
	 * @return String  the id to use for the owner.
	 */
	public String getStyleId(ElasId unique);
}
