package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Region node that keeps the translation, size and z-index attributes, computes delete positions
 * for the records describing its id on first request, and hands out generated ids.
 */
public class Region extends BaseRegion implements GroupElementInfo, ContentHolder {
	private static boolean debug = false;

	private String translation;
	/** 
	 * If not null, this attribute gives the values for size.x and size.y
	 */
	private String size;
	/**
	 * If not null, this attribute gives the value for z-index.
	 */
	private String zIndex;

	// generated ids, created on first request and suffixed with the element id
	private String generatedIdE;
	private String generatedIdF;
	private String generatedIdG;
	private String generatedIdH;
	
	private Hashtable positions;
	private boolean positionsComputed = false;
	private boolean usePositions = false;

private static ResourceBundle resources5 = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

// collects the descendants that describe this region's id, looking into node groups
private Vector collectMatchingChildren(XmtoNode sceneDescription) {
	Vector result = new Vector();
	Vector holderChildren = sceneDescription.getChildren();
	
	String id = getElementId();
	
	Enumeration holderEnumeration = holderChildren.elements();
	while (holderEnumeration.hasMoreElements()) {
		Object child = holderEnumeration.nextElement();

		// A record matches only when its description equals this element's id exactly. A child
		// that is both Describable and NodeGroup is only matched, never searched. NodeGroup
		// matches are appended depth first, in child order.
		if (child instanceof Describable) {
			String describes = ((Describable) child).getDescription();
			if (describes != null && describes.equals(id))
				result.add(child);
		} else if (child instanceof NodeGroup) {
				Vector childResult = 
					collectMatchingChildren((XmtoNode) child);
				
				Enumeration childEnumeration = childResult.elements();
				while (childEnumeration.hasMoreElements()) {
					result.add(childEnumeration.nextElement());
				}
		}
						
	}
	
	return result;
}


private void determineDeletePositions() {
	// Set before any early return, so the search runs at most once per node, even when no resolver
	// is found and the node is disposed.
	positionsComputed = true;
	
	TreeNode2 y = getParent();
	SceneDescriptionXml ancestorResolver = null;
	
	IdResolvingElement resolver = null;
	// Only the nearest SceneDescriptionXml ancestor is used, and only its first IdResolvingElement
	// child becomes the resolver.
	while (y != null) {
		if (y instanceof SceneDescriptionXml) {
			ancestorResolver = (SceneDescriptionXml) y;
			break;
		}
		y = y.getParent();
	}
		
	if (ancestorResolver != null) {
		Enumeration holders = ancestorResolver.getChildren().elements();
		while (holders.hasMoreElements()) {
			Object holder = holders.nextElement();
			if (holder instanceof IdResolvingElement) {
				resolver = (IdResolvingElement) holder;
				break;
			}
		}
	}
	
	// Without a resolver the error names the element and its id, the node is disposed, positions
	// stays null and usePositions stays false.
	if (resolver == null) {
		MessageFormat format = new MessageFormat(resources5.getString("c"));
		StringBuffer argument = new StringBuffer();
		argument.append(getElement().getNodeName());
		String elementId = getElementId();
		if (elementId != null && !elementId.equals(""))
			argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
		reportError(3, 0,
				format.format(new Object[] {argument}), getElement());
		dispose();
		
		return;
	}
	
	Vector records = collectMatchingChildren(resolver);
	
	if (debug) {
		// print identifying info for debugging
		StringBuffer regionIdentifier = new StringBuffer();
		regionIdentifier.append(" Element=<").append(getElement().getNodeName());
		String elementId = getElementId();
		if (elementId != null && !elementId.equals(""))
			regionIdentifier.append(" id=").append(elementId);
		regionIdentifier.append(">");
		
		for (int i = 0; i < records.size(); i++) {
			XmtoNode child = (XmtoNode) records.elementAt(i);
			StringBuffer childIdentifier = new StringBuffer();
			childIdentifier.append(
				"region.determineDeleteFieldPositions() -").
			append(regionIdentifier).
			append(" child[").append(i).append("]=<").append(child.getElement().getNodeName());
			
			if (child.getElementId() != null && !child.getElementId().equals(""))
				childIdentifier.append(" id=").append(child.getElementId());
			childIdentifier.append(">");
			
			reportError(1, 0, childIdentifier.toString(), getElement());
		}
	}
	
	usePositions = GroupElement.determineUsePositions(this, records);
	
	if (debug) {
		reportError(1, 0,
			"region.determineDeleteFieldPositions() - usePositions=" + usePositions, getElement());
	}
	
	// When positions are not used, positions is never built.
	if (! usePositions)
		return;

	// determine the insertion order for adding each record from this region
	// to the converted XMT-A scene description
	positions = GroupElement.determineELASidsInAddOrder(this, records);	
}


    /**
     *  Gets the run from the size attribute; a missing x or y value is taken
     *  from the nearest content holding ancestor.
     */
	public Vector2D getRun() {
		
		// A value of -1 marks a coordinate as not given. Size "10" gives (10, -1), and y then
		// comes from the ancestor. Size "10 abc" keeps x = 10 after the parse failure. An explicit
		// -1 in size is also treated as not given.
		Vector2D run = new Vector2D(-1.0, -1.0);
		
		if (size != null && size.length() > 0) {
			StringTokenizer tokens = new StringTokenizer(size);
			
			try {
				if (tokens.hasMoreElements()) {
					double x = new Double(tokens.nextToken()).doubleValue();
					run.setXCoord(x);
					
					if (tokens.hasMoreElements()) {
						double y = new Double(tokens.nextToken()).doubleValue();
						run.setYCoord(y);
					} 
				}
			} catch (Exception e) {
				// parse failure, keep default values instead; 
				// note: any x or y specified is kept, the other is default (-1, -1)
			}
		}
		
		// Only the nearest ContentHolder ancestor is consulted. If there is none, the -1 values
		// are returned as they are.
		if (run.getXCoord() == -1.0 || run.getYCoord() == -1.0) {
		
			// try to get run from the nearest content holding ancestor
			TreeNode2 x = getParent();
			while (x != null) {
				if (x instanceof ContentHolder) {
					Vector2D parentRun = ((ContentHolder) x).getRun();
					
					if (run.getXCoord() == -1.0)
						run.setXCoord(parentRun.getXCoord());
					
					if (run.getYCoord() == -1.0) 
						run.setYCoord(parentRun.getYCoord());
					
					break;
				}
				x = x.getParent();
			}							
		}

		return run;
	}


	/**
	 * Triggers the one-time computation. A record with no entry in positions gets position 0.
	 */
	public int getDeletePosition(ElasId elasId) {
		if (! positionsComputed)
			determineDeletePositions();
			
		Object result = positions.get(elasId);
		if (result == null)
			return 0;	// always use 0
				
		return ((Integer) result).intValue();
	}


	/**
	 * Each generated id is created once per node and then cached. A non-empty element id is
	 * appended after "_". This one is kept in generatedIdG.
	 */
	public String getGeneratedIdA() {
		if (generatedIdG == null) {
			generatedIdG = IdManager.nextId(36);
			
			if (getElementId() != null && !getElementId().equals("")) {
				generatedIdG = generatedIdG + "_" + getElementId(); 
			}
		}
		return generatedIdG;
	}


	public String getGeneratedIdB() {
		if (generatedIdF == null) {
			generatedIdF = IdManager.nextId(37);
			
			if (getElementId() != null && !getElementId().equals("")) {
				generatedIdF = generatedIdF + "_" + getElementId(); 
			}
		}
		return generatedIdF;
	}


	public String getGeneratedIdC() {
		if (generatedIdE == null) {
			generatedIdE = IdManager.nextId(38);
			
			if (getElementId() != null && !getElementId().equals("")) {
				generatedIdE = generatedIdE + "_" + getElementId(); 
			}
		}
		return generatedIdE;
	}


	/**
	 * The elasId is not used, so every record gets the same id as getGeneratedIdC.
	 */
	public String getUniqueId(ElasId elasId) {
		return getGeneratedIdC();
	}


	public String getGeneratedIdD() {
		if (generatedIdH == null) {
			generatedIdH = IdManager.nextId(8);
			
			if (getElementId() != null && !getElementId().equals("")) {
				generatedIdH = generatedIdH + "_" + getElementId(); 
			}
		}
		return generatedIdH;
	}
	

	/**
	 * Gets the size attribute value as specified.
	 */
	public String getSizeString() {
		return size;
	}
	/**
	 * Gets the translation attribute value as specified.
	 */
	public String getTranslation() {
		return translation;
	}
	/**
	 * Gets the z-index attribute value as specified.
	 */
	public String getZIndex() {
		return zIndex;
	}
	
	/**
	 * Notify the node of an attribute on the element. The node keeps the
	 * values of the attributes it handles.
	 * 
	 * @return boolean  true for the attributes handled here, otherwise
	 * the result of the superclass.
	 */
	public boolean setAttribute(String attrName, String attrValue) {
		// The superclass is always notified first, but its result is returned only for attributes
		// not handled here.
		boolean result = super.setAttribute(attrName, attrValue);
	
		if ("translation".equals(attrName)) {
			translation = attrValue;
			return true;
		}
		if ("size".equals(attrName)) {
			size = attrValue;
			return true;
		}
		if ("z-index".equals(attrName)) {
			zIndex = attrValue;
			
			// if not valid, report error that attribute value is invalid
			if (ValueParser.parseInteger(attrValue) == null) {
				MessageFormat format = new MessageFormat(resources5.getString("g"));
				String report = 
					format.format(new Object[] {getElement().getNodeName(),attrName, attrValue});
				reportError(3, 0, report, getElement(), attrName);

			}
			return true;
		}
		return result;
	}
	
	public boolean usesDeletePositions() {
		if (! positionsComputed)
			determineDeletePositions();
			
		return usePositions;
	}

	
}
