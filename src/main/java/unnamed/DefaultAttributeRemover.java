package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Remove default-value attributes from all elements as described in our XMTA specification
 * <p>
 * The following elements have an attribute with the specified default value:
 * <ul>
 * <li> AudioSource pitch (double 1.0)       </li> 
 * <li> AudioSource speed (double 1.0)       </li> 
 * <li> AudioSource startTime (double 0.0)   </li> 
 * <li> AudioSource stopTime  (double 0.0)   </li> 
 * <li> AudioSource numChan    (long 1)   </li> 
 * <p>
 * <li> Background2D backColor = black  (SFColor 0.0 0.0 0.0)        </li>
 * <li> Bitmap scale -1,-1  (SFVec2f -1.0 -1.0)     </li>
 * <li> Curve2D fineness (double 0.5)     </li>
 * <li> FontStyle family "SERIF" (SFString string "SERIF") </li>
 * <li> FontStyle horizontal TRUE (SFBool True)  </li>
 * <li> FontStyle justify "BEGIN" (MFString ("BEGIN" 0) </li>
 * <li> FontStyle leftToRight TRUE (SFBool True)  </li>
 * <li> FontStyle size 1.0 (SFFloat (double) 1.0  </li>
 * <li> FontStyle spacing 1.0 (SFFloat (double) 1.0  </li>
 * <li> FontStyle style "PLAIN" (SFString string "PLAIN") </li>
 * <li> FontStyle topToBottom TRUE (SFBool True)  </li>
 * <li> ImageTexture repeatS TRUE (SFBool True)  </li>
 * <li> ImageTexture repeatT TRUE (SFBool True)  </li>
 * <li> IndexedFaceSet2D colorPerVertex TRUE (SFBool True) </li>
 * <li> IndexedFaceSet2D convex TRUE (SFBool True)  </li>
 * <li> IndexedLineSet2D colorPerVertex TRUE (SFBool True) </li>
 * <li> Layer2D size -1 -1 (SFVec2f -1.0 -1.0)        </li>
 * <li> LineProperties lineColor 0.0 0.0 0.0 (SFColor 0.0 0.0 0.0)   </li>
 * <li> LineProperties lineStyle 0 (SFInt32 0)  </li>
 * <li> LineProperties width 1 (SFFloat (double) 1.0)  </li>
 * <li> Material2D emissiveColor 0.8 0.8 0.8 (SFColor 0.8 0.8 0.8) </li>
 * <li> Material2D filled FALSE (SFBool False)  </li>
 * <li> Material2D transparency 0.0 (SFFloat (double) 0.0)  </li>
 * <li> MaterialKey isKeyed false (SFBool False)  </li>
 * <li> MaterialKey isRGB false (SFBool False)  </li>
 * <li> MaterialKey keyColor 0 0 0 (SFColor 0.0 0.0 0.0)  </li>
 * <li> MaterialKey lowThreshold 0.0 (SFFloat (double) 0.0) </li>      
 * <li> MaterialKey highThreshold 0.0 (SFFloat (double) 0.0) </li>
 * <li> MaterialKey transparency 0.0 (SFFloat (double) 0.0) </li>  
 * <li> MovieTexture loop FALSE (SFBool False)  </li>
 * <li> MovieTexture speed 1.0 (SFFloat (double) 1.0)  </li>       
 * <li> MovieTexture startTime 0.0 (SFTime (double) 0.0)  </li>
 * <li> MovieTexture stopTime 0.0 (SFTime (double) 0.0)  </li>      
 * <li> MovieTexture repeatS TRUE (SFBool True)  </li>   
 * <li> MovieTexture repeatT TRUE (SFBool True)  </li> 
 * <li> Rectangle size 2.0 2.0 (SFVec2f 2.0 2.0)        </li>
 * <li> Switch whichChoice (SFInt32) -1 </li>
 * <li> TemporalGroup costart TRUE (SFBool True)      </li>
 * <li> TemporalGroup coend FALSE (SFBool False)      </li>
 * <li> TemporalGroup meet FALSE (SFBool False)  	</li>									
 * <li> TemporalTransform startTime -1.0 (SFTime -1.0)  </li>   
 * <li> TemporalTransform optimalDuration -1.0 (SFTime -1.0)  </li>  
 * <li> TemporalTransform active FALSE (SFBool False)        </li> 
 * <li> TemporalTransform speed 1.0 (SFFloat (double) 1.0)       </li>   
 * <li> TemporalTransform scalability 1.0 1.0 (SFVec2f 1.0 1.0)        </li>
 * <li> TemporalTransform stretchMode ONE_X (SFInt32 (long) 0)       </li> 
 * <li> TemporalTransform shrinkMode ONE_X (SFInt32 (long) 0)       </li>   
 * <li> TemporalTransform maxDelay 0.0 (SFFloat (double) 0.0)       </li>  
 * <li> TextureTransform center 0.0 0.0 (SFVec2f (0.0 0.0) </li>      
 * <li> TextureTransform rotation 0.0 (SFFloat (double) 0.0)  </li> 
 * <li> TextureTransform scale 1.0 1.0 (SFVec2f (1.0 1.0)) </li>
 * <li> TextureTransform translation (SFVec2f (0.0 0.0))  </li>
 * <li> TimeSensor cycleInterval 1.0 (SFTime (double) 1.0)  </li> 
 * <li> TimeSensor enabled TRUE (SFBool True)  </li> 
 * <li> TimeSensor loop False (SFBool False)  </li> 
 * <li> TimeSensor startTime 0.0 (SFTime (double) 0.0)  </li>  
 * <li> TimeSensor stopTime 0.0 (SFTime (double) 0.0)  </li>  
 * <li> TouchSensor enabled TRUE (SFBool  True)  </li>  
 * <li> Transform2D center 0.0 0.0 (SFVec2f (0.0 0.0) </li>      
 * <li> Transform2D rotationAngle 0.0 (SFFloat (double) 0.0)  </li>  
 * <li> Transform2D scale 1.0 1.0 ( SFVec2f (1.0 1.0))  </li>  
 * <li> Transform2D scaleOrientation 0.0 (SFFloat (double) 0.0)  </li>  
 * <li> Transform2D translation (SFVec2f (0.0 0.0)) </li>
 * <li> Valuator Factor1 1 (SFInt32 1)            </li>
 * <li> Valuator Factor2 1 (SFInt32 1)            </li>
 * <li> Valuator Factor3 1 (SFInt32 1)            </li>
 * <li> Valuator Factor4 1 (SFInt32 1)            </li>
 * <li> Valuator Offset1 0 (SFInt32 0)            </li>
 * <li> Valuator Offset2 0 (SFInt32 0)            </li>
 * <li> Valuator Offset3 0 (SFInt32 0)            </li>
 * <li> Valuator Offset4 0 (SFInt32 0)            </li>
 * </ul>
 *
 * They should be removed. 
 */
public class DefaultAttributeRemover extends XmlOptimizer
{
  /**
   * Default attribute values for each element,
   * kept as a static structure 
   */
	private static Hashtable defaults = null;

	/** Constructor */
	public DefaultAttributeRemover()
	{
		// The table is static and built by the first instance only; later instances reuse it.
		loadDefaults();
	}

	/**
	 * Initialize this optimizer and run it against the tree
 	 * 
 	 * @param _sink Pointer to the LogMessage event dispatcher
 	 * @param _document XML document being optimized
 	 * @param _allowedTypes optimization sets that are allowed
 	 * 
 	 * @return true if initialization succeeded, otherwise false
 	 */
   public boolean initialize( TreeParent _sink, Document _document, int [] _allowedTypes )
	{
		/* Forward basic initialization work to our base class */
		if( !super.initialize( _sink, _document, _allowedTypes ) )
			return false;

		/* Remove default attributes from the XML nodes */
		removeDefaultAttributes( getRoot() );

		return( true );
	}


	/**
 	 * @return a Default optimization level
 	 * @see XmlOptimizer
 	 */
	public int getLevel()
	{
		return 2;
	}

  
  /**
   * Initialize the hashtable with the attributes listed above.
   * Defaults are a static structure.
   */
  private void loadDefaults()
  {
	  // Guards against rebuilding the shared table on each construction.
	  if( defaults != null ) return;

	// Each row is element name, attribute name, then the default. One value makes a scalar
	// default; two or three make a multi-value default matched token by token. The Java type of
	// each value picks the parser used on the attribute text. String defaults keep their double
	// quotes, so they only match text that includes the quotes.
	Object [][] values = {
      { "AudioSource", "pitch", new Double( 1.0 ) },  
	  { "AudioSource", "speed", new Double( 1.0 ) },
	  { "AudioSource", "startTime", new Double( 0.0 ) },	
      { "AudioSource", "stopTime", new Double( 0.0 ) },
	  { "AudioSource", "numChan", new Long( 1 ) },	

      { "Background2D", "backColor", new Double( 0.0 ), new Double( 0.0 ), new Double( 0.0 ) },
      { "Bitmap", "scale", new Double( -1.0 ), new Double( -1.0 ) },
      { "Curve2D", "fineness", new Double( 0.5 ) },
      { "FontStyle", "family", "\"SERIF\"" },   
      { "FontStyle", "horizontal", Boolean.TRUE },       	  
      { "FontStyle", "justify", "\"BEGIN\"" },
      { "FontStyle", "leftToRight", Boolean.TRUE },
      { "FontStyle", "size", new Double( 1.0 ) },
      { "FontStyle", "spacing", new Double( 1.0 ) },                     
      { "FontStyle", "style", "\"PLAIN\"" },
      { "FontStyle", "topToBottom", Boolean.TRUE },
	  { "ImageTexture", "repeatS", Boolean.TRUE },
	  { "ImageTexture", "repeatT", Boolean.TRUE },
      { "IndexedFaceSet2D", "colorPerVertex", Boolean.TRUE },
      { "IndexedFaceSet2D", "convex", Boolean.TRUE },
      { "IndexedLineSet2D", "colorPerVertex", Boolean.TRUE },
      { "Layer2D", "size", new Double( -1.0 ), new Double( -1.0 ) },	
      { "LineProperties", "lineColor", new Double ( 0.0 ), new Double( 0.0 ), new Double( 0.0 ) },
      { "LineProperties", "lineStyle", new Long( 0 ) },
      { "LineProperties", "width", new Double ( 1.0 ) },
  	  { "Material2D", "emissiveColor", new Double( 0.8 ), new Double( 0.8 ), new Double( 0.8 ) },	  
	  { "Material2D", "filled", Boolean.FALSE },	
	  { "Material2D", "transparency", new Double ( 0.0 ) },		
  	  { "MaterialKey", "isKeyed", Boolean.FALSE },
	  { "MaterialKey", "isRGB", Boolean.FALSE },
	  { "MaterialKey", "keyColor", new Double( 0.0 ), new Double( 0.0 ), new Double( 0.0 ) }, 
	  { "MaterialKey", "lowThreshold", new Double ( 0.0 ) },
	  { "MaterialKey", "highThreshold", new Double ( 0.0 ) },   
  	  { "MaterialKey", "transparency", new Double ( 0.0 ) },  
  	  { "MovieTexture", "loop", Boolean.FALSE },
	  { "MovieTexture", "speed", new Double ( 1.0 ) },	   
	  { "MovieTexture", "startTime", new Double ( 0.0 ) },	     
	  { "MovieTexture", "stopTime", new Double ( 0.0 ) },
	  { "MovieTexture", "repeatS", Boolean.TRUE },	   
	  { "MovieTexture", "repeatT", Boolean.TRUE },	        
  	  { "Rectangle", "size", new Double ( 2.0 ), new Double ( 2.0 ) },
	  { "Switch", "whichChoice", new Long( -1 ) },
	  { "TemporalGroup", "costart", Boolean.TRUE },
	  { "TemporalGroup", "coend", Boolean.FALSE },
	  { "TemporalGroup", "meet", Boolean.FALSE },		
	  { "TemporalTransform", "startTime", new Double ( -1.0 ) },	     
	  { "TemporalTransform", "optimalDuration", new Double ( -1.0 ) },	          
  	  { "TemporalTransform", "active", Boolean.FALSE },
	  { "TemporalTransform", "speed", new Double ( 1.0 ) },
	  { "TemporalTransform", "scalability", new Double ( 1.0 ), new Double ( 1.0 ) },
	  { "TemporalTransform", "stretchMode", new Long( 0 ) },
	  { "TemporalTransform", "shrinkMode", new Long( 0 ) },			
	  { "TemporalTransform", "maxDelay", new Double ( 0.0 ) },	  
	  { "TextureTransform", "center", new Double ( 0.0 ), new Double ( 0.0 ) },
	  { "TextureTransform", "rotation", new Double ( 0.0 ) },
	  { "TextureTransform", "scale", new Double ( 1.0 ), new Double ( 1.0 ) },	
  	  { "TextureTransform", "translation", new Double ( 0.0 ), new Double ( 0.0 ) },  
	  { "TimeSensor", "cycleInterval", new Double ( 1.0 ) },	
	  { "TimeSensor", "enabled", Boolean.TRUE },	
	  { "TimeSensor", "loop", Boolean.FALSE },	
	  { "TimeSensor", "startTime", new Double ( 0.0 ) },	      
	  { "TimeSensor", "stopTime", new Double ( 0.0 ) },
  	  { "TouchSensor", "enabled", Boolean.TRUE },   
	  { "Transform2D", "center", new Double ( 0.0 ), new Double ( 0.0 ) },
	  { "Transform2D", "rotationAngle", new Double ( 0.0 ) },
	  { "Transform2D", "scale", new Double ( 1.0 ), new Double ( 1.0 ) },	
	  { "Transform2D", "scaleOrientation", new Double ( 0.0 ) },		
  	  { "Transform2D", "translation", new Double ( 0.0 ), new Double ( 0.0 ) },   
  	  { "Valuator", "Factor1", new Long( 1 )  },
  	  { "Valuator", "Factor2", new Long( 1 )  },
  	  { "Valuator", "Factor3", new Long( 1 )  },
  	  { "Valuator", "Factor4", new Long( 1 )  },  	  
  	  { "Valuator", "Offset1", new Long( 0 )  },  	
  	  { "Valuator", "Offset2", new Long( 0 )  },
  	  { "Valuator", "Offset3", new Long( 0 )  },
  	  { "Valuator", "Offset4", new Long( 0 )  }
    };
      
	/* Organize into tree of Hashtables */

	defaults = new Hashtable( 89 );
    // Result: element name maps to a table of attribute names, each mapping to a table whose keys
    // are the defaults. Several defaults may sit under one attribute, and any one of them counts
    // as a match.
    for( int i = 0;  i < values.length;  ++i )
	{
      /* Find the element hashtable */
      Object elementEntry = defaults.get( values[i][0] );
      if( elementEntry == null )
	  {
		  elementEntry = new Hashtable( 89 );
		  defaults.put( values[i][0], elementEntry );
	  }
      Hashtable attributeTable = (Hashtable)elementEntry;

      Object attributeEntry = attributeTable.get( values[i][1] );
      if( attributeEntry == null )
	  {
		  attributeEntry = new Hashtable( 89 );
		  attributeTable.put( values[i][1], attributeEntry );
	  }
      Hashtable valueTable = ( Hashtable )attributeEntry;

      /* Add the value and its corresponding vector to the valueTable */
	  if( values[i].length != 3 )
      {
		// Multi-value rows become one Vector key in row order, e.g. Material2D emissiveColor
		// becomes [0.8, 0.8, 0.8].
		Vector key = new Vector();
		for( int j = 2;  j < values[i].length;  ++j )
		{
		  key.add( values[i][j] );
		}
		/* Does it already exist? */
		boolean exists = false;
		Enumeration vals = valueTable.keys();
		while( vals.hasMoreElements() )
		{
		  Object obj = vals.nextElement();
		  if( obj instanceof Vector )
		  {
			if( ((Vector)obj).size() != key.size() )
			  continue;
	
			/* Same size -- do the contents compare? */
			boolean match = true;
			for( int n = 0;  n < key.size();  ++n )
			{
			  if( ((Vector)obj).elementAt( n ).equals( key.elementAt( n ) ) )
			  {
				match = false;
				break;
			  }
			}
			if( match ) exists = true;

			/* That's it, discontinue */
			break;
		  }
		}

		/* Add to the table */
		if( !exists )
 		  valueTable.put( key, key );
      }

      /* Add the value to the valueTable */
      else if( valueTable.get( values[i][2] ) == null )
      {
		// A scalar default maps to itself; a repeated row adds nothing because the key already
		// exists.
		valueTable.put( values[i][2], values[i][2] );
      }

    }
  }


  /* Private method used to compare contents of an MF field to a list of values */
  private boolean matchesTokens( Vector _defaultValues, String _value ) 
  {
	// Only a space separates tokens; the trim below strips other whitespace at token ends, such as
	// a trailing tab or newline.
	String delims = " ";
    // parse our string using the delimiters
	Vector defaultValues = new Vector();
    StringTokenizer st = new StringTokenizer( _value, delims );
    while( st.hasMoreTokens() )
	{
      String actual = st.nextToken().trim();

	  // The remaining token contains a single value -- trim out any garbage characters
	  defaultValues.add( actual );
	}
 
    // The counts must agree first, so "0 0" never matches a three-value color. Example: "-1 -1"
    // has two tokens and matches Bitmap scale.
    if( _defaultValues.size() != defaultValues.size() )
		return false;

	try
	{
	  for( int i = 0;  i < defaultValues.size();  ++i )
	  {
		Object defaultVal = _defaultValues.elementAt( i );
		String val = (String)defaultValues.elementAt( i );
		// Boolean.valueOf gives true only for "true" in any case; every other text parses as
		// false. Long and Double parse failures throw and end in false below.
		Object value = null;

		// Convert based on default type
		if( defaultVal instanceof Boolean )
			value = Boolean.valueOf( val );
		else if( defaultVal instanceof Long  )
 			value = Long.valueOf( val );
		else if( defaultVal instanceof Double   )
              value = Double.valueOf( val );
		else if( defaultVal instanceof String )
              value = val;

		// Did the conversion fail?
		if( value == null )
			return false;

		// Are they conceptually indistinguishable
		if( defaultVal instanceof Double )
		{
			// Compares primitive values, so "1" and "1.0" both match a 1.0 default, and "-0"
			// matches 0.0. NaN never matches.
			if( ((Double)defaultVal).doubleValue() != ((Double)value).doubleValue() )
			{
   				return false;
			}
  		}
		// Not a double, test explicitly
		else if( !defaultVal.equals( value ) )
			return false;
	  }

	  // Every token matched the default at the same position.
	  return true;
	}
	catch( Throwable _t )
	{
	}

	// Reached when a token would not parse as its default's type.
	return false;
  }

  /***********************************************************/
  /* Recursively walk the tree and remove any default        */
  /* attributes from each node                               */
  /***********************************************************/
  public void removeDefaultAttributes( Element _node )
  {
	// Set per attribute below; only the current attribute's result is used.
	boolean removed = false;

  	 // First remove all nested default attributes on my children
	NodeList children = _node.getChildNodes( );
	if( children != null )
	{
	  /* Step through each child */
	  int nChildren = children.getLength( );
	  // Children first; removing attributes never changes the child list, so the count read above
	  // stays valid.
	  for( int i = 0;  i < nChildren;  ++i )
	  {
		Node child = children.item( i );

		/* Only do those which are XML elements */
		if( child instanceof Element )
		{
		  /* Recursively process from the descendent */
		  removeDefaultAttributes( ((Element)child) );
		}
	  }
	}

	/* A list of defaults for each element */
	String name = _node.getNodeName( );
	// Looked up by the full node name, so a prefixed name gets no defaults. Elements with no entry
	// keep all their attributes.
	Object obj = defaults.get( name );
	if( obj == null )
	{
	  return;
	}

	/* See if there are any default values */
	Hashtable hash = (Hashtable)obj;
	
	/* Get a list of all the attributes */
	NamedNodeMap attrMap = _node.getAttributes( );
	if( attrMap == null )
	  return;

	/* Step through each attribute, looking for defaults */
	int n = 0;
	// The length is reread each pass because a removal shrinks the map.
	while( n < attrMap.getLength( ) )
	{
	  Node attrNode = attrMap.item( n );
	  String attr = attrNode.getNodeName( );
	  String value = attrNode.getNodeValue( );
		
	  /* Check for a value match */
	  Object oth = hash.get( attr );
  	  // Reset so a match on the previous attribute does not carry over.
  	  removed = false;
	  try
	  {
		  if( oth != null )
          {
			  /* See if the provided value equals any of the default values for that */
			  Hashtable defaultValues = ((Hashtable) oth);
			  Enumeration keys = defaultValues.keys();
			  while( keys.hasMoreElements() )
			  {
				  Object key = keys.nextElement();

				  // Have to do a key-by-key comparison of values
				  boolean match = false;
				  Object keyValue = null;
				
				  // Multi-value defaults are compared token by token against the whole attribute
				  // text.
				  if( key instanceof Vector )
				  {
					if( !matchesTokens( (Vector)key, value ) )
						continue;

  					/* Seems we have a winner */
					match = true;
				  }
				  else
				  {
					// The default's type picks the parser. A parse failure throws out of the key
					// loop, and the catch below keeps the attribute. Example: "1.5" against a Long
					// default throws.
					if( key instanceof Boolean )
					{
						keyValue = Boolean.valueOf( value );
					}
					else if( key instanceof Long )
					{
						keyValue = Long.valueOf( value );
					}
					else if( key instanceof Double )
					{
						keyValue = Double.valueOf( value );
					} 
					else if( key instanceof String )
					{
						keyValue = value;
					} 

					if( keyValue != null )
					{
					   // Scalar Double defaults use Double.equals, so "1" and "1.0" both match
					   // 1.0, but "-0" does not match 0.0.
					   if( key.equals( keyValue ) )
					   {
						 /* Seems we have a winner */
						 match = true;
					   }
					}
				 }
				

  				/* Seems we have a winner */
				if( match )
				{
					// One matching default is enough to drop the attribute.
					removed = true;
					break;
				}
			  }

			  ((Hashtable) oth).get( value );
		  }
	  }
 	  catch( Throwable t )
	  {
		  /* Value could not be converted -- keep the attribute */
	  }
	  if( removed )
	  {
		  /* The next attribute has moved into this index */
		  attrMap.removeNamedItem( attr );
		  continue;
	  }
	  // Advance only when the attribute stays in the map.
	  n++;
	}
  }
} /* DefaultAttributeRemover */
