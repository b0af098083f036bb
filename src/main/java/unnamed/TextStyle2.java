package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Node holding the textLines attribute of a text element; the lines are
 * laid out into points on request.
 */
public class TextStyle2 extends ShapeElement implements AttributeProvider, KeyNamer, PointSource {
	private static boolean debug = false;
	// record the specifed field values used
	private String textLines;
	
	private Hashtable styleIdCache;
	
	/**
	 * These arrays are parallel with supportedNames, and defaultValues is too. Adding a name needs
	 * an entry at the same index in each of them.
	 */
	private static final String[] supportedNames = 
	{"textLines"};

	private static final int[] supportedTypes = 
	{12};

	private static final String[] supportedKinds = 
	{"string"};

	private static final int[] supportedKindCodes = 
	{12};


	/**
	 * Default values for the supported attributes, in the order of supportedNames.
	 */
	private static final String[] defaultValues = 
	{"&quot;&quot;"};
		
	private static boolean classesChecked = false;
	private static boolean fontStyleAvailable = false;
	
	/**
	 * Converts a value of the given type to the given kind; returns an empty
	 * string when no conversion is supported.
	 */
	public String filterValue(String name, String value, int type, int kind) {
		if (value == null)
			return "";
		
		if ("textLines".equals(name)) {
			
			// Only textLines with type and kind both 12 is split into items and reformatted. Other
			// names pass through unchanged only when the type equals the kind.
			if (type == 12 
					&& kind == 12) {
				String[] items = ValueParser.splitItems(value);
				return TimeFormat.formatItems(items);
			}
		}
		if (type == kind)
			return value;
		return "";
	}
	
	/**
	 * Returns the code from supportedKindCodes, while getAttributeMapType returns supportedTypes.
	 * Both are 12 for textLines. An unknown name gives 0.
	 */
	public int getAttributeType(String name) {
		// foreach name, return the supported type
		for (int i=0; i < supportedNames.length; i++) {
			if (supportedNames[i].equals(name))
				return supportedKindCodes[i];
		}
		return 0;
	}
	
	public String getAttributeValue(String name){
		// Once textLines is set, its formatted value replaces the static default.
		if ("textLines".equals(name) && textLines != null) {
			String[] items = ValueParser.splitItems(textLines);
			return TimeFormat.formatItems(items);
		}
		// foreach name, return the supported default
		for (int i=0; i < supportedNames.length; i++) {
			if (supportedNames[i].equals(name))
				return defaultValues[i];
		}
		return null;
	}
	
	
	/**
	 * Get the kind of the field.
	 * @return the kind supported for the field, or null if the name is not supported
	 */
	public String getAttributeMapName(String name) {
		for (int i=0; i < supportedNames.length; i++) {
			if (supportedNames[i].equals(name))
				return supportedKinds[i];
		}
		return null;
	}
	
	/**
	 * There is no initial value for this node.
	 * @return String always an empty string
	 */
	public String getDefaultString(String name) {
		return "";
	}
	
	
	/**
	 * The name is ignored; ids differ only by owner.
	 */
	public String getUniqueIdFor(String name, ElasId owner) {
		return getStyleId(owner);	
	}
	
	public int getAttributeMapType(String name) {
		// foreach name, return the supported flag
		for (int i=0; i < supportedNames.length; i++) {
			if (supportedNames[i].equals(name))
				return supportedTypes[i];
		}
		return 0;
	}
	
	/**
	 * Lays out the text lines with the first font style child, or with the
	 * FontStyle defaults when there is none, and returns the resulting points.
	 *
	 * @return Vector2D[] the points; two points at the origin when there is no text.
	 */		
	public Vector2D[] getPointsWithTransition(boolean withTransition) {
		// Two points at the origin are returned for null or empty text, and for text that splits
		// into no items.
		Vector2D[] result = new Vector2D[2];
		// set defaults
		result[0] = new Vector2D(0,0);
		result[1] = new Vector2D(0,0);
		
		if (textLines == null)
			return result;
		if (textLines.length() == 0)
			return result;
			
		String[] items = ValueParser.splitItems(textLines);
		if (items.length == 0)
			return result;
		
		// determine if a font style child exists
		boolean hasFontStyle = false;

		TextAttributes textStyle = null;

		// Children are searched only when initializeClassLists found both classes. Otherwise the
		// FontStyle defaults are always used, even when a TextAttributes child exists.
		if (fontStyleAvailable) {
		    Enumeration enumeration = getChildren().elements();
		    while (enumeration.hasMoreElements()) {
		    	XmtoNode child = (XmtoNode) enumeration.nextElement();
		    	if (child instanceof TextAttributes) {
		    		hasFontStyle = true;
					textStyle = (TextAttributes) child;
					break;
		    	}
		    }
		}
		if (! hasFontStyle) {
			// A new FontStyle element supplies whatever values the document gives its attributes.
			Element element =  getDocument().createElement("FontStyle");
			String family = ((Element) element).getAttribute("family");
			String[] families = ValueParser.splitItems(family);
			String style = ((Element) element).getAttribute("style");
			String size = ((Element) element).getAttribute("size");
			// With or without a style child the size falls back to 1.0.
			float fontSize = 1.0f;

			// convert to float, keeping the default if it cannot be parsed
			Float convertedSize = ValueParser.parseFloat(size);
			if (convertedSize != null) {
				fontSize = convertedSize.floatValue();
			} 
			String justify = ((Element) element).getAttribute("justify");
			String horizontal = null;
			String vertical = null;
			if (justify == null)
				justify = ((Element) element).getAttribute("justify");
			
			horizontal = ValueParser.parseHorizontalJustify(justify);
			vertical = ValueParser.parseVerticalJustify(justify);
			if (horizontal == null)
				horizontal = "BEGIN";
			if (vertical == null)
				vertical = "BEGIN";
			
			String spacing = ((Element) element).getAttribute("spacing");
			float lineFactor = 1.0f;
			// convert to float, keeping the default if it cannot be parsed
			Float convertedSpacing = ValueParser.parseFloat(spacing);
			if (convertedSpacing != null) {
				lineFactor = convertedSpacing.floatValue();
			}
			String topToBottom = ((Element) element).getAttribute("topToBottom");
			boolean flipVertical = false;
			try {
				// Boolean.valueOf never throws. Any value other than "true", ignoring case, gives
				// false, and that includes null.
				flipVertical = Boolean.valueOf(topToBottom).booleanValue();
			} catch (Exception e) {
				// keep the default
			}
			
			// layout based on properties of item
			return TextUtil.layoutText(items, TextUtil.toJavaFont(
					families, style, fontSize, getConverter().isEnabled(), 
					getConverter().getTargetVersion()), lineFactor, 
					getConverter().isEnabled(), getConverter().getTargetVersion(), horizontal, vertical, flipVertical);
		} 
		
		// defaults for the values the font style child does not specify
		Element element = getDocument().createElement("FontStyle");

		// Each value the style child leaves null is taken from the FontStyle element.
		String family = textStyle.getFamily();
		if ((family == null))
			family = element.getAttribute("family");
		String[] families = ValueParser.splitItems(family);
		
		String style = textStyle.getStyle();
		if ((style == null))
			style = element.getAttribute("style");
		
		String size = textStyle.getSize();
		if (size == null)
				size = element.getAttribute("size");

		float fontSize = 1.0f;
		// convert to float, keeping the default if it cannot be parsed
		Float convertedSize = ValueParser.parseFloat(size);
		if (convertedSize != null) {
			fontSize = convertedSize.floatValue();
		} 
		
		
		String spacing = textStyle.getSpacing();
		if (spacing == null)
				spacing = element.getAttribute("spacing");

		float lineFactor = 1.0f;
		// convert to float, keeping the default if it cannot be parsed
		Float convertedSpacing = ValueParser.parseFloat(spacing);
		if (convertedSpacing != null) {
			lineFactor = convertedSpacing.floatValue();
		}
		
		String justify = textStyle.getJustify();
		
		if (justify == null)
				justify = element.getAttribute("justify");

		String horizontal = ValueParser.parseHorizontalJustify(justify);
		String vertical = ValueParser.parseVerticalJustify(justify);
		if (horizontal == null)
			horizontal = "BEGIN";
		if (vertical == null)
			vertical = "BEGIN";
		
	
		String alternativeTopToBottom = textStyle.getTopToBottom();
		if (alternativeTopToBottom == null)
			alternativeTopToBottom = element.getAttribute("topToBottom");

		// Starts as true here, but Boolean.valueOf below overwrites it with false for any value
		// other than "true".
		boolean flipVertical = true;
		try {
			flipVertical = Boolean.valueOf(alternativeTopToBottom).booleanValue();
		} catch (Exception e) {
			// keep the default
		}
		// layout based on properties of item
		return TextUtil.layoutText(items, TextUtil.toJavaFont(
				families, style, fontSize, getConverter().isEnabled(), 
				getConverter().getTargetVersion()), lineFactor, 
				getConverter().isEnabled(), getConverter().getTargetVersion(), horizontal, vertical, flipVertical);
		
	}
	
	/**
	 * Gets the generated style id for the given owner, creating and caching
	 * it on first request.
	 * @return String  the style id for the owner.
	 */
	public String getStyleId(ElasId ownerId) {
		// The cache is created on first use. There is one id per owner, keyed by the owner's
		// equals and hashCode. A null owner makes Hashtable throw NullPointerException.
		if (styleIdCache == null)
			styleIdCache = new Hashtable(89);
		String result = (String) styleIdCache.get(ownerId);
		if (result == null) {
			result = IdManager.nextId(18);
			if (getElementId() != null && !getElementId().equals("")) {
				result = result + "_" + getElementId(); 
			}
			styleIdCache.put(ownerId, result);
		}
		return result;
	}
	
	/**
	 * Access the specified textLines attribute value.
	 * @return String the specified text lines, which may be null if not specified
	 */
	public String getTextLines() {
		return textLines;
	}

	
	/**
	 * Notify the node of an attribute on the element. The node keeps the
	 * values of the attributes it handles.
	 * 
	 * @return boolean  true for the attributes handled here, otherwise
	 * the result of the superclass.
	 */
	public boolean setAttribute(String attrName, String attrValue) {
		boolean result = super.setAttribute(attrName, attrValue);
		
		if ("textLines".equals(attrName)) {
			textLines = attrValue;
			return true;
		}
		
		return result;
	}

	public void init(Element elem, Hashtable idElementTable, Hashtable nameElementTable, 
			Hashtable idContentTable, Document forXmlSupport, 
			XmtoToXmtaConverter converter) {
		super.init(elem, idElementTable, nameElementTable, 
				idContentTable, forXmlSupport,converter);
		// The flag is static, so the class check runs once for all instances.
		if (! classesChecked)
			initializeClassLists();
	}
	
	// verify support for text by testing class availability
	private void initializeClassLists() {
		if (classesChecked)
			return;
			
		// Set before the attempt so a failure is not retried. fontStyleAvailable stays false if
		// either class fails to load.
		classesChecked = true;
		try {
			Class.forName("unnamed.FontStyleMapper");
			Class fontstyle =  Class.forName("unnamed.TextStyle");
			// Class.forName throws rather than returning null, so this is true whenever both
			// classes load.
			if (fontstyle != null)
				fontStyleAvailable = true;			
		} catch (Exception e) {
			if (debug)
				reportError(1, 0,
					"string.initializeClassLists() - Unable to create class=fontstyle exception=" + e);
		}

	}
	
	
}
