/*
 * A ValueNode with mask 64, four null defaults, and kind 2 as its child slot.
 */
package unnamed;

public class DefaultNode extends ValueNode {

	private static final Data[] DEFAULTS = { null, null, null, null };

	public DefaultNode() {
		super(64, DEFAULTS, 2);
	}
	public DefaultNode(int index, Context context, java.util.Hashtable table) {
		super(64, DEFAULTS, 2, index, context, table);
	}

}
