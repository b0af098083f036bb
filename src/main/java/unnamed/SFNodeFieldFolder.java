/*
 * Folds Replace commands into the nodes they target, driven by the inherited walkTree. That walk
 * uses shouldDescend to pick the subtrees it enters and isReplace to spot a command. A command is
 * folded only when its atNode DEF resolves, its begin time matches the target's, and
 * hasValidFoldAttributes accepts it; walkTree then calls fold. fold moves the command's first
 * child element into the target's field element and detaches the command, so the walk re-reads the
 * child count and does not skip the sibling that shifts into its slot.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Folds Replace commands that set an SFNode field (material,
 * fontStyle, lineProps, texture or textureTransform) of a DEF'd node
 * into that node's field element, and removes the folded Replace.
 */
public class SFNodeFieldFolder extends FoldOptimizer {
    /**
     * When true, fold writes its progress and each early-exit reason through report; the base
     * class keeps its own separate flag.
     */
    private static boolean trace = false;

    /**
     * Shared by all instances and filled by the first constructor call; only its keys are
     * consulted, so an instance must exist before hasValidFoldAttributes runs.
     */
    private static Hashtable allowedFields = null;

    public SFNodeFieldFolder() {
	// build the table of foldable field names
	buildAllowedFields();
    }

    /**
     * Returning false keeps walkTree out of these subtrees, so Replace commands nested inside
     * Insert, ObjectDescriptorUpdate or Header are never folded; every other element is descended.
     */
    public boolean shouldDescend( Element element ) {
        String elementName = element.getNodeName();
        if ( elementName.equals( "Insert" ) ||
             elementName.equals( "ObjectDescriptorUpdate" ) ||
             elementName.equals( "Header" ) ||
             element.getNodeName().equals( "Replace" ) ) {
            return false;
        }
        return true;
    }

    /**
     * Every early return leaves the Replace in place, though a field element created by
     * getOrCreateChild stays even if the Replace then turns out to have no child element.
     */
    public void fold( Element element, Element atNodeElement ) {
	// validate arguments
	if ( trace )
	    report( 1, 0,
                    "XmtaOptFoldFieldSFNode.doFold() - entered" );
	if ( element == null || atNodeElement == null ) {
	    if ( trace )
		report( 1, 0,
                        "XmtaOptFoldFieldSFNode.doFold() - exiting element or atNodeElement equals null" );
	    return;
	}

	// if it has an atField attribute
	String atField = element.getAttribute( "atField" );
	if ( atField == null || atField.equals( "" ) ) {
	    if ( trace )
		report( 1, 0,
                        "XmtaOptFoldFieldSFNode.doFold() - exiting couldn't find atField for <" +
                        element.getNodeName() + "> atNodeElement=<" +
			atNodeElement.getNodeName() + ">" );
	    return;
	}

	// if we don't have a child element for the atField pick one
	// up or create one if needed
	Element fieldElement = getOrCreateChild( atNodeElement, atField );
	if ( fieldElement == null ) {
	    if ( trace )
		report( 1, 0,
                        "XmtaOptFoldFieldSFNode.doFold() - exiting couldn't find field for atNodeElement <" +
                        atNodeElement.getNodeName() + "> element=<" +
			element.getNodeName() + ">" );
	    return;
	}
	// take the first child element of the command as the new
	// value and replace the existing child with it
	Element newChild = firstChildElement( element );
	if ( newChild == null ) {
	    if ( trace )
		report( 1, 0,
                        "XmtaOptFoldFieldSFNode.doFold() - exiting couldn't find new child for <" +
                        element.getNodeName() + "> atNodeElement=<" +
			atNodeElement.getNodeName() + ">" );
	    return;
	}
	// Null when the field element is empty or was just created, which selects appendChild below
	// instead of replaceChild.
	Element oldChild = firstChildElement( fieldElement );
	if ( trace ) {
	    StringBuffer traceStr = new StringBuffer();
	    traceStr.append( "XmtaOptFoldFieldSFNode.doFold() - exiting replace completed" );
	    traceStr.append( " command=<" ).append( element.getNodeName() ).append( ">" );

	    String defOfAtNodeElement = atNodeElement.getAttribute( "DEF" );
	    traceStr.append( " had element=<" ).append( atNodeElement.getNodeName() );
	    if ( defOfAtNodeElement != null && ( ! defOfAtNodeElement.equals( "" ) ) )
		traceStr.append( " " ).append( "DEF" ).append( "=\"" ).append( defOfAtNodeElement ).append( "\"" );
	    traceStr.append( ">" );

	    traceStr.append( " fieldElement=<" ).append( fieldElement.getNodeName() ).append( ">" );
	    if ( oldChild == null )
		traceStr.append( " without a child element" );
	    else {
		String defOfOldChild = oldChild.getAttribute( "DEF" );
		traceStr.append( " with old child element=<" ).append( oldChild.getNodeName() );
		if ( defOfOldChild != null && ( ! defOfOldChild.equals( "" ) ) )
		    traceStr.append( " " ).append( "DEF" ).append( "=\"" ).append( defOfOldChild ).append( "\"" );
		traceStr.append( ">" );

	    }
	    String defOfNewChild = newChild.getAttribute( "DEF" );
	    traceStr.append( " replaced by new child element=<" ).append( newChild.getNodeName() );
	    if ( defOfNewChild != null && ( ! defOfNewChild.equals( "" ) ) )
		traceStr.append( " " ).append( "DEF" ).append( "=\"" ).append( defOfNewChild ).append( "\"" );
	    traceStr.append( ">" );
	    report( 1, 0, traceStr.toString() );
	}
	// put the new child in the field
	try {
	    // Inserting newChild with DOM appendChild or replaceChild detaches it from the Replace
	    // first, so the command no longer holds it when the command is removed afterwards.
	    if ( oldChild == null ) // append it if there's no old child
		fieldElement.appendChild( newChild );
	    else // else replace
		fieldElement.replaceChild( newChild, oldChild );
	}
	catch ( Exception e ) {
	    // On failure the Replace is kept, so the document still carries the original command.
	    if ( trace ) {
		report( 1, 0, 
                        "XmtaOptFoldFieldSFNode.doFold() "+
                       "- exiting exception replacing child e=" + e );
		e.printStackTrace();
	    }
	    return;
	}

	// remove the folded command
	element.getParentNode().removeChild( element );

	// The Replace is now detached from its parent, but its name and the target's attributes can
	// still be read for the trace.
	if ( trace ) {
	    StringBuffer traceStr = new StringBuffer();
	    traceStr.append( "XmtaOptFoldFieldSFNode.doFold() - exiting replace completed" );
	    traceStr.append( " command=<" ).append( element.getNodeName() ).append( ">" );

	    String defOfAtNodeElement = atNodeElement.getAttribute( "DEF" );
	    traceStr.append( " had element=<" ).append( atNodeElement.getNodeName() );
	    if ( defOfAtNodeElement != null && ( ! defOfAtNodeElement.equals( "" ) ) )
		traceStr.append( " " ).append( "DEF" ).append( "=\"" ).append( defOfAtNodeElement ).append( "\"" );
	    traceStr.append( ">" );

	    traceStr.append( " fieldElement=<" ).append( fieldElement.getNodeName() ).append( ">" );
	    if ( oldChild == null )
		traceStr.append( " without a child element" );
	    else {
		String defOfOldChild = oldChild.getAttribute( "DEF" );
		traceStr.append( " with old child element=<" ).append( oldChild.getNodeName() );
		if ( defOfOldChild != null && ( ! defOfOldChild.equals( "" ) ) )
		    traceStr.append( " " ).append( "DEF" ).append( "=\"" ).append( defOfOldChild ).append( "\"" );
		traceStr.append( ">" );

	    }
	    String defOfNewChild = newChild.getAttribute( "DEF" );
	    traceStr.append( " replaced by new child element=<" ).append( newChild.getNodeName() );
	    if ( defOfNewChild != null && ( ! defOfNewChild.equals( "" ) ) )
		traceStr.append( " " ).append( "DEF" ).append( "=\"" ).append( defOfNewChild ).append( "\"" );
	    traceStr.append( ">" );
	    report( 1, 0, traceStr.toString() );
	}
    }

    public int getLevel() {
	return 5;
    }

    /**
     * The null check makes the table build once; later constructors reuse it. Each value equals
     * its key because only presence is tested.
     */
    private static void buildAllowedFields() {
	if ( allowedFields != null )
	    return;
	
	String[] allowedFieldNames = { 
	    "material",
	    "fontStyle",
	    "lineProps",
	    "texture",
	    "textureTransform",
	};
	
	allowedFields = new Hashtable( 89 );
	for ( int i = 0; i < allowedFieldNames.length; i++ )
	    allowedFields.put( allowedFieldNames[i], allowedFieldNames[i] );
    }

    public boolean isReplace( Element element ) {
	if ( element.getNodeName().equals( "Replace" ) )
            return true;
	return false;
    }

    /**
     * Accepts a Replace only when its attributes are exactly atNode plus an allowed atField; any
     * other attribute rejects it. Example: atNode="B" atField="texture" passes; adding begin="2"
     * fails; atField="geometry" fails.
     */
    public boolean hasValidFoldAttributes( Element element ) {
	NamedNodeMap attributes = element.getAttributes();
	if ( attributes == null || attributes.getLength() == 0 )
	    return false;
	boolean atFieldFound = false;
	boolean atNodeFound = false;
	int max = attributes.getLength();
	for ( int i = 0; i < max; i++ ) {
	    Node attr = attributes.item( i );
	    String name = attr.getNodeName();
	    if ( name.equals( "atNode" ) )
		atNodeFound = true;
	    else if ( name.equals( "atField" ) ) {
		String value = attr.getNodeValue();
		if ( allowedFields.get( value ) == null )
		    return false;
		else
		    atFieldFound = true;
	    }
	    else
		return false;
	}

	// Both must be seen, so a Replace carrying only atField returns false.
	return ( ( atNodeFound && atFieldFound ) ? true : false );
    }

} // end of class definition
