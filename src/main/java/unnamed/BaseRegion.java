/*
 * Abstract region node whose subclasses must supply a generated id string.
 */
package unnamed;

public abstract class BaseRegion extends XmtoNode {

	/**
	 * Region creates this once and caches it, appending "_" and its element id when that is
	 * non-empty.
	 */
	public abstract String getGeneratedIdB();

}
