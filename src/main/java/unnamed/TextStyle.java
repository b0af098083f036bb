package unnamed;

import java.util.Hashtable;

/**
 * A text style keeps nine text attributes as raw strings. Family, justify and style are parsed and
 * re-formatted on read.
 */
public class TextStyle extends DefsChildElement implements AttributeProvider, TextAttributes {
    /**
     * The unique name cache.
     */
    private Hashtable cache;
    
    /**
     * The local attributes.
     */
    private String family;
    private String horizontal;
    private String justify;
    private String language;
    private String leftToRight;
    private String size;
    private String spacing;
    private String style;
    private String topToBottom;
    
    /**
     * The class attributes properties.
     */
    private static final String attributeNames[] = {
        "family",
        "horizontal",
        "justify",
        "language",
        "leftToRight",
        "size",
        "spacing",
        "style",
        "topToBottom"
    };
    /**
     * The static arrays are parallel: index i of each one describes attributeNames[i]. They must
     * keep the same order and length.
     */
    private static final int attributeTypes[] = {
        12,
        1,
        12,
        6,
        1,
        3,
        3,
        6,
        1
    };
    /**
     * This array is identical to attributeNames, so getAttributeMapName returns the name itself for a
     * known name and null otherwise.
     */
    private static final String defaultNames[] = {
        "family",
        "horizontal",
        "justify",
        "language",
        "leftToRight",
        "size",
        "spacing",
        "style",
        "topToBottom"
    };
    private static final int defaultTypes[] = {
        12,
        1,
        12,
        6,
        1,
        3,
        3,
        6,
        1
    };
    /**
     * These are the fallbacks used by getAttributeValue for attributes that were never set.
     */
    private static final String defaultValues[] = {
        "SERIF",
        "true",
        "BEGIN",
        "&quot;&quot;",
        "true",
        "1.0",
        "1.0",
        "PLAIN",
        "true"
    };
    
    /**
     * Formats an attribute value, depending on the attribute type.
     * @param	name	The attribute name.
     * @param	value		The attribute value.
     * @param	valueType		The received attribute value type.
     * @param	expectedValueType		The expected attribute value type.
     * @return	The formated attribute value.
     */
    public String filterValue(String name, String value, int valueType, int expectedValueType) {
        
        String result = "";
        
        // A null value gives an empty string, not null.
        if (value == null) {
            result = "";
        }
        
        // *** specific attributes ***
        
        else if ("family".equals(name)
        && valueType == 12
        && valueType == expectedValueType) {
            // Family, justify and style are re-formatted only when both types equal the type
            // listed for them. Otherwise they fall through to the generic branches below.
            result = TimeFormat.formatItems(ValueParser.splitItems(value));
        }
        
        else if ("justify".equals(name)
        && valueType == 12
        && valueType == expectedValueType) {
            result = TimeFormat.format(ValueParser.parseHorizontalJustify(value), ValueParser.parseVerticalJustify(value));
        }
        
        else if ("style".equals(name)
        && valueType == 6
        && valueType == expectedValueType) {
            result = TimeFormat.formatStyle(ValueParser.parseStyle(value).intValue());
        }
        
        // *** ordinary attributes ***
        
        else if (valueType == expectedValueType) {
            // Any other attribute passes through unchanged when the types match. A type mismatch
            // gives an empty string.
            result = value;
        }
        
        // *** default ***
        
        else {
            result = "";
        }
        
        return result;
    }
    
    /**
     * Provides the default value type for an attribute.
     * @param	name			The attribute name.
     * @return	The default value type.
     */
    public int getAttributeMapType(String name) {
        
        // An unknown name gives 0.
        int result = 0;
        
        for (int i = 0; i < attributeNames.length; i++) {
            if (attributeNames[i].equals(name)) {
                result = defaultTypes[i];
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Get the value associated to an attribute.
     * @param	name	The attribute name.
     * @return	The value associated to the attribute name.
     */
    public String getAttributeValue(String name) {
        
        // A stored value wins. An attribute never set falls back to defaultValues below, and an
        // unknown name returns null.
        String result = null;
        
        // *** Set the value ***
        
        if ("family".equals(name) && family != null) {
            result = TimeFormat.formatItems(ValueParser.splitItems(family));
        }
        else if ("horizontal".equals(name) && horizontal != null) {
            result = horizontal;
        }
        else if ("justify".equals(name) && justify != null) {
            result = TimeFormat.format(ValueParser.parseHorizontalJustify(justify), ValueParser.parseVerticalJustify(justify));
        }
        else if ("language".equals(name) && language != null) {
            result = language;
        }
        else if ("leftToRight".equals(name) && leftToRight != null) {
            result = leftToRight;
        }
        else if ("size".equals(name) && size != null) {
            result = size;
        }
        else if ("spacing".equals(name) && spacing != null) {
            result = spacing;
        }
        else if ("style".equals(name) && style != null) {
            result = TimeFormat.formatStyle(ValueParser.parseStyle(style).intValue());
        }
        else if ("topToBottom".equals(name) && topToBottom != null) {
            result = topToBottom;
        }
        
        // *** Set the default value ***
        
        if (result == null) {
            for (int i = 0; i < attributeNames.length; i++) {
                if (attributeNames[i].equals(name)) {
                    result = defaultValues[i];
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Provides the default name for an attribute.
     * @param	name			The attribute name.
     * @return	The default name.
     */
    public String getAttributeMapName(String name) {
        
        String result = null;
        
        for (int i = 0; i < attributeNames.length; i++) {
            if (attributeNames[i].equals(name)) {
                result = defaultNames[i];
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Gets the stored value.
     * @param	name			The attribute name.
     * @return	The stored value.
     */
    public String getDefaultString(String name) {
        
        // The name is ignored, so every attribute resolves to the defs id.
        return getDefsId();
    }
    
    /**
     * Gets the display element name.
     * @param	name			The attribute name.
     * @param	elas			The elas object.
     * @return	The display element name.
     */
    public String getUniqueIdFor(String name, ElasId elas) {
        
        // This returns the same value as getIdKey, so the display name and the cache key agree for
        // one elas.
        return getUniqueName(elas);
    }
    
    /**
     * Returns the attribute type.
     * @param	name	The attribute name.
     * @return	The attribute type
     */
    public int getAttributeType(String name) {
        
        int result = 0;
        
        for (int i = 0; i < attributeNames.length; i++) {
            if (attributeNames[i].equals(name)) {
                result = attributeTypes[i];
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Gets the identification key of the element, which is its unique name.
     * @param	elas	The ElasId value.
     * @return	The cache identification.
     */
    public String getIdKey(ElasId elas) {
        
        return getUniqueName(elas);
    }
    
    /**
     * Gets the unique XML name for this element.
     * It is retrieved in a cache indexed by the elas id, or
     * a unique name is constructed if necessary, suffixed by the element id.
     * @param	elas	The ElasId value.
     * @return	The unique name
     */
    public String getUniqueName(ElasId elas) {
        
        // Initialize the cache, if necessary
        if (cache == null) {
            cache = new Hashtable(89);
        }
        
        // One name is made per elas on first request and reused after that. With element id "t1",
        // the result is the next id followed by "_t1".
        String result = (String)cache.get(elas);
        
        if (result == null) {
            // new unique id of the text style kind
            result = IdManager.nextId(23);
            
            if (getElementId() != null && !getElementId().equals("")) {
                result += "_" + getElementId();
            }
            
            cache.put(elas, result);
        }
        return result;
    }

    /**
     * Returns the family.
     * @return	The family
     */
    public String getFamily() {
        return family;
    }

    /**
     * Returns the horizontal.
     * @return	The horizontal
     */
    public String getHorizontal() {
        return horizontal;
    }

    /**
     * Returns the justify.
     * @return	The justify
     */
    public String getJustify() {
        return justify;
    }

    /**
     * Returns the language.
     * @return	The language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Returns the leftToRight.
     * @return	The leftToRight
     */
    public String getLeftToRight() {
        return leftToRight;
    }

    /**
     * Returns the size.
     * @return	The size
     */
    public String getSize() {
        return size;
    }

    /**
     * Returns the spacing.
     * @return	The spacing
     */
    public String getSpacing() {
        return spacing;
    }

    /**
     * Returns the style.
     * @return	The style
     */
    public String getStyle() {
        return style;
    }

    /**
     * Returns the topToBottom.
     * @return	The topToBottom
     */
    public String getTopToBottom() {
        return topToBottom;
    }

	/**
	 * Set the id or a text style attribute.
	 * @param	name	the attribute name
	 * @param	value	the attribute value
	 * @return	true when the attribute is handled
	 */
    public boolean setAttribute(String name, String value) {

        // The parent handles "id" first. The nine text attributes are then stored as given, even
        // null or empty values, and count as handled.
        boolean done = super.setAttribute(name, value);
        
        if ("family".equals(name)) {
            family = value;
            done = true;
        }
        else if ("horizontal".equals(name)) {
            horizontal = value;
            done = true;
        }
        else if ("justify".equals(name)) {
            justify = value;
            done = true;
        }
        else if ("language".equals(name)) {
            language = value;
            done = true;
        }
        else if ("leftToRight".equals(name)) {
            leftToRight = value;
            done = true;
        }
        else if ("size".equals(name)) {
            size = value;
            done = true;
        }
        else if ("spacing".equals(name)) {
            spacing = value;
            done = true;
        }
        else if ("style".equals(name)) {
            style = value;
            done = true;
        }
        else if ("topToBottom".equals(name)) {
            topToBottom = value;
            done = true;
        }
        return done;
    }
}
