package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base for passes that fold a Replace command into the DEF'd element it targets. Subclasses decide
 * where to descend, what counts as a Replace, which attributes qualify and how the fold is
 * applied.
 */
public abstract class FoldOptimizer extends XmlOptimizer {
    private static boolean trace = false;

    private Hashtable defMap = null;

    public boolean initialize( TreeParent converter, Document document, int[] args ) {
				// call the super class initialize method
        if ( ! super.initialize( converter, document, args ) )
            return false;

				// reset the table of named nodes
	defMap = null;
	// Resetting defMap forces the DEF index to be rebuilt for this document. The whole fold pass
	// runs here, and initialize reports success whether or not anything was folded.
	walkTree( getRoot() ); // creates the map if not already created
	return true;
    }

    public abstract boolean shouldDescend( Element element );

    public abstract boolean isReplace( Element element );

    public abstract boolean hasValidFoldAttributes( Element element );

    public abstract void fold( Element element, Element atNodeElement );

    /**
     * Visits elements in document order. A Replace folds only when its atNode names a DEF'd
     * element, both begin at the same computed time and its attributes pass
     * hasValidFoldAttributes. Children of a Replace are never walked.
     */
    public void walkTree( Element element ) {
				// walk down until a Replace or list type lines up
	if ( trace )
	    report( 1, 0, "XmtaOptFold.walkTree() - entered element=<" +
                    element.getNodeName() + ">" );
        if ( ! isReplace( element ) ) { // if it's not a replace
                                // keep trying to expand
            if ( shouldDescend( element ) ) {
                NodeList kids = element.getChildNodes();
                if ( kids != null ) {
                    // The child list is live, so a fold that removes the current child shifts its
                    // next sibling into slot i. When the length changes, the index stays and count
                    // is refreshed. Example: kids A, R, B with R folded at i=1 drops count from 3
                    // to 2, and B is walked next at i=1.
                    for ( int i = 0, count = kids.getLength(); i < count; ) {
                        Node kid = kids.item( i );
                        if ( kid instanceof Element )
                            walkTree( (Element) kid );
                        // if the list has not changed bump the index
                        if ( count == kids.getLength() )
                            i++;
                        // otherwise don't bump yet as we may have a
                        // new child in the slot we were
                        // walking.
                        else
                            count = kids.getLength();
                    }
                }
            }
            return;
        }
				// see if this is one that can be folded and
				// find the folding node
	Element atNodeElement = findFoldTarget( element );
	if ( atNodeElement == null )
	    return;

	if ( trace )
	    report( 1, 0, "XmtaOptFold.walkTree() - fold <" +
                    element.getNodeName() + "> into <" + atNodeElement.getNodeName() + " DEF=\"" +
                    atNodeElement.getAttribute( "DEF" ) + "\">" );

	// check the nodes have are retargeting fields on the same
	// time in the presentation and have the required attributes
				// check the times at the action and at the target node.
	long elementTime = computeBeginTime( element );
	long atNodeElementTime = computeBeginTime( atNodeElement );

	if ( trace )
	    report( 1, 0, "XmtaOptFold.walkTree() - elementTime=" + elementTime +
                    " atNodeElementTime=" + atNodeElementTime );

	// After the fold the value holds from the target's own begin time, so only a command that
	// begins at that same time can be folded without changing when the value applies.
	if ( elementTime != atNodeElementTime )
	    return;
					// check for supported attribute
					// combinations
	if ( ! hasValidFoldAttributes( element ) )
	    return;

	if ( trace )
	    report( 1, 0, "XmtaOptFold.walkTree() - attributes are valid for folding" );

				// handle the folding here
				// call the subclass optimization method
	fold( element, atNodeElement );
    }

    /**
     * Returns null when atNode is missing or names no indexed DEF. The index is built on first
     * lookup and never updated, so it reflects the document before any fold.
     */
    private Element findFoldTarget( Element element ) {
	// validate arguments
	if ( element == null )
	    return null;

	// if it has an atNode attribute look up its target
	String atNode = element.getAttribute( "atNode" );
	if ( atNode == null || atNode.equals( "" ) )
	    return null;

				// allocate the hash table if required
	if ( defMap == null )
	    buildDefMap();

				// look up the node if it has a defName
				// field
	return (Element) defMap.get( atNode );
    }

    /**
     * Returns the first child element named childName, or appends a new empty one after element's
     * existing children; it never returns null.
     */
    public Element getOrCreateChild( Element element, String childName ) {
	NodeList kids = element.getChildNodes();
	if ( kids != null ) {
	    for ( int i = 0, count = kids.getLength(); i < count; i++ ) {
                Node kid = kids.item( i );
                if ( kid instanceof Element &&
                     kid.getNodeName().equals( childName ) ) 
                    return (Element) kid;
	    }
	}
	
	// not found create it and return it
	Element newKid = getDocument().createElement( childName );
	element.appendChild( newKid );
	return newKid;
    }
    /**
     * Text and comment nodes are skipped; null when element has no child element.
     */
    public Element firstChildElement( Element element ) {
	NodeList kids = element.getChildNodes();
	if ( kids != null ) {
	    for ( int i = 0, count = kids.getLength(); i < count; i++ ) {
                Node kid = kids.item( i );
                if ( kid instanceof Element )
                    return (Element) kid;
            }
	    return null;
        }
	else
	    return null;
    }

    // determine the wall clock time the node begins at. Each enclosing
    // par node may have a begin attribute that offsets it.
    private long computeBeginTime( Element element ) {
	if ( element == null )
	    return 0;
	// get time offset from parents
	long beginTime = 0;

	// get next upward element or finish
	Node parent = element.getParentNode();
	// Skips non-element parents; the Document node has no element above it, which ends the
	// recursion.
	while ( parent != null && ! ( parent instanceof Element ) )
	    parent = parent.getParentNode();
	// if we there compute times of ancestor par nodes
	if ( parent != null && parent instanceof Element )
	    beginTime = computeBeginTime( (Element) parent );

	// get the begin time of just this node if we are a par
        long ourBegin = 0;
	// Only par elements add an offset, and an element that is itself a par includes its own begin.
	// Example: a Replace inside par begin=A inside par begin=B gets parseTime(A) + parseTime(B).
	if ( element.getNodeName().equals( "par" ) ) {
	    String beginTimeStr = element.getAttribute( "begin" );
	    if ( beginTimeStr != null && ! beginTimeStr.equals( "" ) )
                ourBegin = TimeFormat.parseTime( beginTimeStr );
	}

	// return the sum
	return beginTime + ourBegin;
    }

    //
    // Implementation Methods
    //

    private void buildDefMap() {
			// table of all DEFs with nodes that contain theses
			// defs.
	defMap = new Hashtable( 89 );

			// add the root element to the map
	indexDefs( getDocument().getDocumentElement() );
    }

    // indexes the DEFs of a node and all its descendants
    private void indexDefs( Element element ) {
	// Preorder walk, so when a DEF name repeats, the later element in document order replaces the
	// earlier one in the map.
	if ( element == null )
	    return;

	// if this element has a DEF attscribute add to map
	String defAttr = element.getAttribute( "DEF" );
	if ( defAttr != null && ! defAttr.equals( "" ) )
            defMap.put( defAttr, element );

	// index this elements children if there are any
	NodeList kids = element.getChildNodes();
	if ( kids != null ) {
	    for ( int i = 0, count = kids.getLength(); i < count; i++ ) {
                Node kid = kids.item( i );
                if ( kid instanceof Element )
                    indexDefs( (Element) kid );
	    }
	}
    }
} // end of class definition
