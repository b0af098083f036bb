package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Remove invalid nesting as described in our XMTA specification.
 * Nesting is defined as <Element><Child>..</Element>
 *
 * The conditions that must exist for the reduction are listed below.
 * <p>
 * COLLAPSE if the element is
 * Group
 * OrderedGroup
 * Transform2D
 * Layer2D
 * Switch
 * <p>
 * AND its parent is Insert, children or choice
 * <p>
 * AND it has no attributes, except a Switch whose whichChoice is 0
 * <p>
 * AND its only children element (choice for Switch)
 * has a single element child, which then replaces the element
 */
public class NestingCollapser extends XmlOptimizer
{
	/** Debug flag */
	private static boolean debug = false;


	//---- Lookup tables

	/** List of collapsible elements */
	private static Hashtable collapsibleElements = null;

	/** List of required attributes for collapsible elements */
	private static Hashtable requiredAttributes = null;

	/** List of allowed parents for each collapsible element */
	private static Hashtable allowedParents = null;

	/** Required child elements for each collapsible element */
	private static Hashtable requiredChild = null;


	/** Constructor */
	public NestingCollapser()
	{
		// The four tables are static; each is built only while still null, so later instances
		// reuse them.
		loadTables();
	}


	/**
	 * Check to see if the child has the specified grandchild.
	 * Depends upon a single table entry being present
	 *
	 * @param _node Element to test for a match
 	 *
 	 * @return true if match successful, otherwise false
 	 */
	private boolean matchesChildRule( Element _node )
	{
		String parentNodeName = _node.getNodeName( );

		/* See if parent element exists in the child table */
		Object obj = requiredChild.get( parentNodeName );
		// Only elements that have a required child name can collapse.
		if( obj == null )
			return( false );
		String requiredChildNode = (String)obj;

		/* Get the child node, and insure that it is the only one */
		NodeList children = _node.getChildNodes( );
		if( children == null )
			return( false );

		/* Step through each child looking for a match */
		boolean matchFound = false;
		Node grandChild = null;
		int n = children.getLength( );
		// An element child with another name, or a second child with the required name, fails
		// the test.
		for( int i = 0;  i < n;  ++i )
		{
			Node childNode = children.item( i );
			if( !(childNode instanceof Element) )
				continue;
			if( !childNode.getNodeName( ).equals( requiredChildNode ) )
				return false;

			/* Insure that this is the only child node */
			if( matchFound )
				return false;
			matchFound = true;

			/* Get a list of all grandchild elements */
			NodeList grandChildren = childNode.getChildNodes( );

			// Zero element grandchildren also passes; collapseNesting then finds no grandchild and
			// leaves the node.
			boolean aNodeFound = false;
			int nn = grandChildren.getLength( );
			for( int k = 0;  k < nn;  ++k )
			{
				// Ends as the last node seen, which may be text; it is used only for the debug
				// message.
				grandChild = grandChildren.item( k );

				/* Skip over the PIs */
				if( !(grandChild instanceof Element) )
					continue;

				/* Failed test */
				if( aNodeFound )
					return false;
				aNodeFound = true;
			}
		}

		/* Found everything that's needed, so we succeeded. */
		if( debug && matchFound )
		{
			String grandChildNodeName = grandChild == null ? "" : grandChild.getNodeName( );

			report( 1, 0, "XmtaOptCollapseNesting.checkChildElementTable() - found possible optimization" +
					" node=" + _node.getNodeName( ) +
					" childNode=" + requiredChildNode +
					" grandChildNode=" + grandChildNodeName );
		}
		return( matchFound );
	}


	/**
     * Return TRUE if a match was found, otherwise FALSE
     *
     * Check table lookup to see if the node name is in the list.
 	 *
 	 * @param _node Element to test for a match
 	 *
 	 * @return true if match successful, otherwise false
 	 */
	private boolean matchesElementRule( Element _node )
	{
		String elementName = _node.getNodeName( );
		// Membership only; the table values are not used.
		boolean exists = collapsibleElements.containsKey( elementName );
		if( debug && exists )
		{
			report( 1, 0, "XmtaOptCollapseNesting.checkElementTable() - found possible optimization" +
					" node=" + elementName );
		}
		return( exists );
	}


	/**
	 * Return TRUE if a match was found, otherwise FALSE
	 *
	 * Check table lookup to see if the node name is in the list, and that the node
	 * has the appropriate parents.
	 *
	 * @param _node Element to test for a match
	 *
	 * @return true if match successful, otherwise false
	 */
	private boolean matchesParentRule( Element _node )
	{
		/* Look to see if this node name has an associated parent */
		Object obj = allowedParents.get( _node.getNodeName( ) );
		if( obj == null )
			return false;
		Vector allowed = (Vector)obj;

		/* Is the parent listed for this node */
		String parentName = _node.getParentNode( ).getNodeName( );
		// The root element's parent is the Document, whose node name is "#document", so the root
		// never qualifies.
		boolean exists = allowed.contains( parentName );
		if( debug && exists )
		{
			report( 1, 0, "XmtaOptCollapseNesting.checkParentElementTable() - found possible optimization" +
					" node=" + _node.getNodeName( ) +
					" parentNode=" + parentName );
		}
		return( exists );
	}


	/**
	 * Return TRUE if a match was found, otherwise FALSE
	 *
	 * Check table lookup to see if the node has specific attributes
	 * set to particular values
	 *
	 * @param _node Element to test for a match
	 *
	 * @return true if match successful, otherwise false
	 */
	private boolean  matchesAttributeRule( Element _node )
	{
		/* Look to see if this node name has required attributes */
		String elementName = _node.getNodeName( );
		Object element = requiredAttributes.get( elementName );
		NamedNodeMap nodeMap = _node.getAttributes( );
		// With no table entry, the element must carry no attributes at all.
		if( element == null )
		{
			/* If there are attributes, then its a failed test since it is not in the table */
			if( (nodeMap != null) && (nodeMap.getLength( ) != 0) )
				return( false );

			/* No Named Item Map and no table  *** matched *** */
			if( debug )
			{
				report( 1, 0, "XmtaOptCollapseNesting.checkRequiredAttributesTable() - found possible optimization (no attributes)" +
						" node=" + elementName );
			}
			return( true );
		}
		Hashtable attributeTable = (Hashtable)element;

		/* Step through each entry in the map, insuring that its name	and values are in the added table */
		int n = nodeMap.getLength( );
		for( int i = 0;  i < n;  ++i )
		{
			Node attributeNode = nodeMap.item( i );
			String attributeName = attributeNode.getNodeName( );
			String attributeValue = attributeNode.getNodeValue( );

			/* Is this attribute name in the table */
			Object obj = attributeTable.get( attributeName );
			if( obj == null )
				return false;
			String [] values = (String [])obj;

			/* Check for a matching value */
			boolean valueMatch = false;
			for( int j = 0;  j < values.length;  ++j )
			{
				if( values[j].equals( attributeValue ) )
				{
					valueMatch = true;
					break;
				}
			}
			if( valueMatch == false )
				return false;
		}

		/* Each item in the table must be in the map as well */
		Enumeration attributeNames = attributeTable.keys( );
		// The reverse check: each listed attribute must be present, so a Switch without
		// whichChoice fails.
		while( attributeNames.hasMoreElements( ) )
		{
			if( nodeMap.getNamedItem( (String)attributeNames.nextElement( ) ) == null )
				return( false );
		}

		/* All found, so succeed */
		if( debug )
		{
			report( 1, 0, "XmtaOptCollapseNesting.checkRequiredAttributesTable() - found possible optimization (all attributes checked)" + 
					" node=" + elementName );
		}
		return( true );
	}


	/**
	 * Initialize this optimizer and run it against the tree
	 * @param _sink Pointer to the LogMessage event dispatcher
	 * @param _document Document object being optimized
	 * @param _allowedTypes types of optimization that are allowed
 	 *
 	 * @return true if initialization of optimizer was successful
 	 */
	public boolean initialize( TreeParent _sink, Document _document, int [] _allowedTypes )
	{
		/* Forward basic initialization work to our base class */
		if( !super.initialize( _sink, _document, _allowedTypes ) )
			return false;

		/* Collapse nesting in the XML nodes */
		collapseNesting( getRoot() );

		return( true );
	}


	/**
	 * @return default optimization level of NestingCollapser
 	 * @see XmlOptimizer
 	 */
	public int getLevel()
	{
		return 4;
	}


	/**
	 * Initialize the static lookup tables
	 */
	private void loadTables( )
	{
		/********************************************/
		/* COLLAPSIBLE ELEMENTS                     */
		/********************************************/

		if( collapsibleElements == null )
		{
			String [] values = {
				"Group",
				"OrderedGroup",
				"Transform2D",
				"Layer2D",
				"Switch"
			};
			collapsibleElements = new Hashtable( 89 );
			for( int i = 0;  i < values.length;  ++i )
			{
				if( collapsibleElements.get( values[i] ) == null )
					collapsibleElements.put( values[i], values[i] );
			}
		}


		/********************************************/
		/* REQUIRED ATTRIBUTES                      */
		/********************************************/

		if( requiredAttributes == null )
		{
			// A Switch collapses only with whichChoice exactly "0"; "0.0" or " 0" fail the string
			// compare.
			String [][][] values = {
				{
					{ "Switch", "whichChoice" }, { "0" } 
				}
			};

			requiredAttributes = new Hashtable( 89 );
			for( int i = 0;  i < values.length;  ++i )
			{
				Object elementEntry = requiredAttributes.get( values[i][0][0] );
				if( elementEntry == null )
				{
					elementEntry = new Hashtable( 89 );
					requiredAttributes.put( values[i][0][0], elementEntry );
				}
				Hashtable attributeTable = (Hashtable)elementEntry;

				/* If there is an attribute, then see if already exists and add if not */
				if( attributeTable.get( values[i][0][1] ) == null )
					attributeTable.put( values[i][0][1], values[i][1] );
			}
		}


		/********************************************/
		/* ALLOWED PARENTS ELEMENTS                 */
		/********************************************/


		/* Note: this is an exhaustive list of all allowed parents */
		if( allowedParents == null )
		{
			// Rows for the same element share one parent Vector; duplicate parents are skipped.
			String [][] values = {
				{ "Group",         "Insert", "children", "choice" },
				{ "OrderedGroup",  "Insert", "children", "choice" },
				{ "Transform2D",   "Insert", "children", "choice" },
				{ "Layer2D",       "Insert", "children", "choice" },
				{ "Switch",        "Insert", "children", "choice" },
			};

			allowedParents = new Hashtable( 89 );
			for( int i = 0;  i < values.length;  ++i )
			{
				Object elementEntry = allowedParents.get( values[i][0] );
				if( elementEntry == null )
				{
					elementEntry = new Vector();
					allowedParents.put( values[i][0], elementEntry );
				}
				Vector allowed = (Vector)elementEntry;

				/* Add each parent if not already listed */
				for( int j = 1;  j < values[i].length;  ++j )
					if( allowed.contains( values[i][j] ) == false )
						allowed.add( values[i][j] );
			}
			
		}


		/********************************************/
		/* REQUIRED CHILD NODES 					*/
		/********************************************/

		if( requiredChild == null )
		{
			/* The required child element for each collapsible element */
			String [][] relations = {
				{ "Group",         "children" },
				{ "OrderedGroup",  "children" },
				{ "Transform2D",   "children" },
				{ "Layer2D",       "children" },
				{ "Switch",        "choice" }
			};

			requiredChild = new Hashtable( 89 );
			for( int i = 0;  i < relations.length;  ++i )
				if( requiredChild.get( relations[i][0] ) == null )
					requiredChild.put( relations[i][0], relations[i][1] );
		}

	}  /** End loadTables **/






	/***********************************************************/
	/* Recursively walk the tree looking for a collapsible     */
	/* element, and replace it with its single grandchild      */
	/***********************************************************/
	public void collapseNesting( Element _node )
	{

		/***************/
		/* Check kids  */
		/***************/

		NodeList children = _node.getChildNodes( );
		// Children are collapsed before this node is tested, so nested chains collapse bottom-up:
		// Insert > Group > children > Group > children > Shape first loses the inner Group, then
		// the outer Group is replaced by Shape.
		if( children != null )
		{
			/* Step through each child */
			int i = 0;
			int nChildren = children.getLength( );
			// A collapse swaps one child for one, so the count is unchanged and the index moves
			// on; the swapped-in grandchild was already walked as part of that child's subtree.
			while( i < nChildren )
			{
				Node child = children.item( i );

				/* Only do those which are XML elements */
				if( child instanceof Element )
					collapseNesting( (Element)child );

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
	
		/* Validate that this tag is on the collapse list */
		if( !matchesElementRule( _node ) )
			return;

		/* Determine whether the element has the correct parents */
		if( !matchesParentRule( _node ) )
			return;

		/* Determine whether the element has the required child */
		if( !matchesChildRule( _node ) )
			return;

		/* Determine if the particular attribute exists */
		if( !matchesAttributeRule( _node ) )
			return;


		/* Find the closest grandchild that is an Element */
		Node grandChild = null;
		// Only the first element child with the required name is examined; the outer loop ends after it whether or not a
		// grandchild was found.
		NodeList childList = _node.getChildNodes( );
		int n = childList.getLength( );
		for( int i = 0;  i < n;  ++i )
		{
			Node child = childList.item( i );

			/* Find an Element child */
			if( !(child instanceof Element) || !child.getNodeName( ).equals( requiredChild.get( _node.getNodeName( ) ) ) )
				continue;

			/* Found a child, check for a grandchild */
			NodeList grandKids = child.getChildNodes( );
			int nn = grandKids.getLength( );
			for( int k = 0;  k < nn;  ++k )
			{
				Node kid = grandKids.item( k );

				/* Skip over the PIs */
				if( !(kid instanceof Element) )
					continue;

				/* Found the first of what should be the only one */
				grandChild = kid;
				break;
			}
			break;
		}
		// Without an element grandchild, the node is left in place.
		if( grandChild == null )
			return;

		Node realParent = _node.getParentNode( );

		if( debug )
		{
			report( 1, 0, "XmtaOptCollapseNesting.walkTree() - Replace element=" + _node.getNodeName( ) +
					" from parent=" + realParent.getNodeName( ) +
					" with grandChild=" + grandChild.getNodeName( ) );
		}

		/* Replace the current node */
		realParent.replaceChild( grandChild, _node );
	}
} /* NestingCollapser */
