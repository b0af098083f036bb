package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Remove invalid empty elements from the document as described in our XMTA specification.
 * <p>
 * The following invalid empty elements are removed:
 * <p>
 * <ul>
 * <li> Group                                          </li>
 * <li> ImageTexture                                   </li>
 * <li> lineProps                                      </li>
 * <li> MaterialKey                                    </li>
 * <li> Material2D                                     </li>
 * <li> Switch (with any whichChoice)                  </li>
 * <li> TouchSensor  enabled false                     </li>
 * <li> textureTransform                               </li>
 * <li> OrderedGroup                                   </li>
 * <li> Transform2D                                    </li>
 * <li> Layer2D                                        </li>
 * <li> Appearance                                     </li>
 * <li> appearance                                     </li>
 * <li> material                                       </li>
 * <li> texture                                        </li>
 * <li> children                                       </li>
 * <li> choice                                         </li>
 * <li> fontStyle                                      </li>
 * <li> TextureTransform                               </li>
 * <li> TouchSensor                                    </li>
 * </ul>
 * <p>
 */
public class EmptyElementRemover extends XmlOptimizer
{
    /*
	 * empty elements and its attribute stored in this hashtable
  	 * as a static structure
     */
	private static Hashtable emptyRules = null;


	public EmptyElementRemover()
	{
		// The rule table is static and shared by all instances; it is built on first construction.
		loadRules();
	}

	/**
	 * Initialize this optimizer and run it against the tree
	 * @param _sink Pointer to the LogMessage event dispatcher
	 * @param _document Document object being optimized
	 * @param _allowedTypes types of optimization that are allowed
     *
	 * @return true if initialize succeded, otherwise false
	 */
	public boolean initialize( TreeParent _sink, Document _document, int [] _allowedTypes )
	{
		/* Forward basic initialization work to our base class */
		if( !super.initialize( _sink, _document, _allowedTypes ) )
			return false;

		/* Remove empty elements from the XML nodes */
		removeEmptyElements( getRoot() );

		return( true );
	}


	/**
 	 * @return default optimization level - EmptyElements
 	 * @see XmlOptimizer
 	 */
	public int getLevel()
	{
		return 3;
	}

  /*
   * Initialize hash table
   */
	private static void loadRules()
	{
		// Rules are built once per class.
		if( emptyRules != null ) return;

		// Each rule is {element, attribute or null} followed by the accepted values. A null
		// attribute only registers the element. An empty value list accepts any value, so a Switch
		// with any whichChoice qualifies, while a TouchSensor qualifies only with enabled="false".
		String [][][] values = {
			{
				{ "Appearance", null }, {}
			},
	
			{
				{ "appearance", null }, {}
			},
			{
				{ "children", null }, {}
			},
			{
				{ "choice", null }, {}
			},

			{
				{ "fontStyle", null }, {}
			},
			{
				{ "Group", null },   {}
			},

			{
				{ "ImageTexture", null }, {}
			},
			{
				{ "Layer2D", null }, {}
			},

			{
				{ "lineProps", null }, {}
			},
			{
				{ "material", null }, {}
			},
			{
				{ "Material2D", null }, {}
			},

			{
				{ "MaterialKey", null }, {}
			},
			{
				{ "OrderedGroup", null }, {}
			},
			{
				{ "Switch", "whichChoice" }, {}
			},

			{
				{ "texture", null }, {}
			},

			{
				{ "TextureTransform", null }, {}
			},
			{
				{ "textureTransform", null }, {}
			},
			{
				{ "TouchSensor", "enabled" }, { "false" } 
			},
			{
				{ "TouchSensor", null }, {}
			},
	
			{
				{ "Transform2D", null }, {}
			},
		};

		/* Organize into tree of Hashtables -- total of 20 rules */
		emptyRules = new Hashtable( 89 );
		for( int i = 0;  i < values.length;  ++i )
		{
			/* Find the element hashtable */
			Object elementEntry = emptyRules.get( values[i][0][0] );
			if( elementEntry == null )
			{
				elementEntry = new Hashtable( 89 );
				emptyRules.put( values[i][0][0], elementEntry );
			}
			Hashtable attributeTable = (Hashtable)elementEntry;

			/* If there is an attribute, then see if already exists and add if not */
			if( (values[i][0][1] != null) && (attributeTable.get( values[i][0][1] ) == null) )
			{
				// The first rule for an element and attribute pair wins; a later row for the same
				// pair is ignored.
				attributeTable.put( values[i][0][1], values[i][1] );
			}

		}
	}


	/***********************************************************/
	/* Recursively walk the tree looking for an empty element, */
	/* and remove the node from the tree.                      */
	/***********************************************************/
	public void removeEmptyElements( Element _node )
	{
		/***************/
		/* Check kids  */
		/***************/

		NodeList children = _node.getChildNodes( );
		if( children != null )
		{
			/* Step through each child */
			int i = 0;
			int nChildren = children.getLength( );
			while( i < nChildren )
			{
				Node child = children.item( i );

				/* Only do those which are XML elements */
				if( child instanceof Element )
				{
					/* Recursively process from the descendent */
					removeEmptyElements( ((Element)child) );

				}

				/***********************************************/
				/* If a child was removed, then nChildren will */
				/* have dropped to a smaller value. If this    */
				/* happens, then continue on processing the    */
				/* children with the same index instead of     */
				/* moving up.                                  */
				/***********************************************/
				if( nChildren == children.getLength( ) )
				{
					++i;
				}
				else
				{
					nChildren = children.getLength( );
				}
			}
		}

		/******************/
		/* Check yourself */
		/******************/

		NodeList checkKids = _node.getChildNodes( );
		// Runs after the children pass, so an element whose children were all just removed can go
		// too: <children><Group/></children> loses Group, then children itself is removed. Any
		// child node, including whitespace text or a comment, keeps the element.
		if( (checkKids == null) || (checkKids.getLength( ) == 0) )
		{

			/***************************************************/
			/* If this is an empty node, then check to see if  */
			/* it is one of those identified for removal.      */
			/***************************************************/

			String elementName = _node.getNodeName( );

			// See if there are any rules for that node
			Object obj = emptyRules.get( elementName );
			if( obj == null )
				/* Nope -- leave this node alone */
				return;

			/* Step through the attributes on the element */
			Hashtable attrTable = (Hashtable)obj;
			NamedNodeMap attrMap = _node.getAttributes( );
			// A listed element with no attributes is always removed, e.g. <Group/>.
			if( (attrMap == null) || (attrMap.getLength( ) == 0) )
			{
				_node.getParentNode( ).removeChild( _node );
				return;
			}

			/* Step through each attribute, looking for defaults */
			int nValues = attrMap.getLength( );
			for( int i = 0;  i < nValues;  ++i )
			{
				/* Do we have a match? */
				Node attrNode = attrMap.item( i );
				String attr = attrNode.getNodeName( );
				String value = attrNode.getNodeValue( );

				// Any attribute without a rule keeps the element; e.g. <TouchSensor DEF="t"/>
				// stays.
				String [] checkValues = (String [])attrTable.get( attr );
				if( checkValues == null )
					return;

				// An empty list accepts any value of this attribute.
				if( checkValues.length == 0 )
					continue;

				/* Check for a matching value */
				boolean match = false;
				for( int j = 0;  j < checkValues.length;  ++j )
				{
					if( checkValues[j].equals( value ) )
					{
						match = true;
						break;
					}
				}

				/* This is a failed attribute, keep the node */
				if( !match )
					return;
			}

			/* All attributes matched, so remove the node */
			_node.getParentNode( ).removeChild( _node );
		}
	}
}
