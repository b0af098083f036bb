/*
 * Holds lazily created DOM elements and ids for an XmtoNode: six separate 'par' elements plus
 * BIFSConfig, commandStream and Header, and six ids from IdManager. Each getter builds its value
 * with getDocument().createElement or IdManager.nextId on the first call and returns the same
 * object afterwards, so repeated calls never create duplicates. These getters create elements but
 * do not attach them to the tree.
 */
package unnamed;

import org.w3c.dom.Element;

public class SceneDescriptionXml extends XmtoNode {

	private Element parA;

	private Element parB;

	private Element parC;

	private Element parD;

	private Element parE;

	private Element parF;

	private Element bifsConfigElement;

	private Element commandStreamElement;

	private Element headerElement;

	private String lookupKey1;

	private String lookupKey2;

	private String lookupKey3;

	private String lookupKey4;

	private String lookupKey5;

	private String lookupKey6;

	public SceneDescriptionXml() {
		
	}

	/**
	 * The argument to nextId differs per key (51, 5, 34, 35, 6, 57). Each key is fetched once and
	 * then kept, so later calls return the same id.
	 */
	public String getLookupKey4() {
		if (lookupKey4 == null) lookupKey4 = IdManager.nextId(51);
		return lookupKey4;
	}

	public String getLookupKey2() {
		if (lookupKey2 == null) lookupKey2 = IdManager.nextId(5);
		return lookupKey2;
	}

	public String getLookupKey3() {
		if (lookupKey3 == null) lookupKey3 = IdManager.nextId(34);
		return lookupKey3;
	}

	public String getLookupKey5() {
		if (lookupKey5 == null) lookupKey5 = IdManager.nextId(35);
		return lookupKey5;
	}

	public String getLookupKey1() {
		if (lookupKey1 == null) lookupKey1 = IdManager.nextId(6);
		return lookupKey1;
	}

	public String getLookupKey6() {
		if (lookupKey6 == null) lookupKey6 = IdManager.nextId(57);
		return lookupKey6;
	}

	public Element getBifsConfig() {
		if (bifsConfigElement == null) bifsConfigElement = getDocument()
				.createElement("BIFSConfig");
		return bifsConfigElement;
	}

	public Element getCommandStream() {
		if (commandStreamElement == null) commandStreamElement = getDocument()
				.createElement("commandStream");
		return commandStreamElement;
	}

	public Element getHeader() {
		if (headerElement == null) headerElement = getDocument().createElement("Header");
		return headerElement;
	}

	public Element getParC() {
		if (parC == null) parC = getDocument().createElement("par");
		return parC;
	}

	public Element getParB() {
		if (parB == null) parB = getDocument().createElement("par");
		return parB;
	}

	public Element getParD() {
		if (parD == null) parD = getDocument().createElement("par");
		return parD;
	}

	public Element getParA() {
		if (parA == null) parA = getDocument().createElement("par");
		return parA;
	}

	public Element getParE() {
		if (parE == null) parE = getDocument().createElement("par");
		return parE;
	}

	public Element getParF() {
		if (parF == null) parF = getDocument().createElement("par");
		return parF;
	}

	/**
	 * Namespace declarations and xsi:schemaLocation are reported as handled even when the
	 * superclass does not accept them; every other name keeps the superclass result. name must not
	 * be null, since startsWith is called on it.
	 */
	public boolean setAttribute(String name, String value) {
		boolean done = super.setAttribute(name, value);
		if ("xmlns".equals(name) || name.startsWith("xmlns:") || "xsi:schemaLocation".equals(name)) done = true; 
		return done;
	}

}
