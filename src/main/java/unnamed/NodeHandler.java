/*
 * NodeMapper creates handlers reflectively, calling init on each before apply.
 */
package unnamed;

public interface NodeHandler {
	public void init(XmtoToXmtaConverter context, XmtoNode node) throws Exception;
	public void apply();
}
