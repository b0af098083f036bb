package unnamed;

/**
 * Implementers map an ELAS object id to a name through resolveName.
 */
public interface PathProvider
{
	/**
	 * Returns the name for an ELAS object id
	 * @param typeInt
	 * @return String
	 */
	String resolveName(ElasId typeInt);

}
