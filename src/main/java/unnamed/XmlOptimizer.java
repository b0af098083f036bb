package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Common framework for an Optimizer object.
 *
 * During normalization in conjunction with an XmtaValidator
 * it is possible to optimize the tree by performing safe operations on it.
 * To perform an optimization several steps are necessary:
 *<ul>
 *<li> create an XmlOptimizer object with:</li>
 *     <ul>
 *     <li> the tree to optimize,</li>
 *     <li> the dispatcher, and</li>
 *     <li> the allowed levels</li>
 *     </ul>
 *<li> while there are remaining levels:
 *     <ul>
 *     <li> call the optimize function for the current level,</li>
 *     <li> perform a normalizing walk on the result tree, and </li>
 *     <li> call the validate method on the result tree</li>
 *     </ul>
 *</ul>
 *
 * The optimization process is driven by a vector of allowed levels.
 * The validator performs validation on the tree according to the
 * DTD and indicates those that are invalid. 
 * <p>
 * Each XmlOptimizer object has an associated optimization level --
 * the value of this level is used during the optimization process
 * to determine whether or not the object should execute.
 * The authoritative levels (sometimes known as DEFCON -- DEFense
 * CONdition) are as follows:
 * <pre>
 * Level   Asset
 *   1    Comments (removal)
 *   2    Default-value attributes (removal)
 *   3    Empty Elements (removal)
 *   4    Nesting
 * </pre>
 * If a specific XmlOptimizer objects wishes to have an alternate
 * level, they are to define a reasonable, nominally-hierarchical,
 * alternative and are to announce their level to developers.
 */
public abstract class XmlOptimizer
{
	//---- Common variables

	/** List of allowed optimization types (also called DEFCON), initially none */
	private int [] allowedTypes = new int[0];

	/** Dispatcher to which log messages are sent */
	private TreeParent sink = null;

	/** XML document */
	private Document document = null;

	/** Root of the XML document */
	private Element root = null;


	//---- Common methods

	/**
	 * Initialize the optimization process for a concrete XmlOptimizer.
	 *
	 * @param _sink	pointer to the LogMessage event dispatcher to which errors will be sent
	 * @param _document XML document being optimized
	 * @param _allowedTypes optimization sets that are allowed
	 *
	 * @return true if initialization succeeded, otherwise false
	 */
	public boolean initialize( TreeParent _sink, Document _document, int [] _allowedTypes )
	{
		// The fields are stored before any check, so they keep the passed values even when this
		// method returns false.
		sink = _sink;
		document = _document;
		// The root is read once here; getRoot returns this element even if the document's root is
		// replaced later.
		root = ( document == null ) ? null : document.getDocumentElement();
		// The array is kept by reference, so later changes the caller makes to it change what
		// isAllowed reports.
		allowedTypes = _allowedTypes;

		/* Perform basic error checking */
		if( sink == null || document == null )
			return( false );

		/* Is the level of this optimizer allowed? */
		if( !isAllowed( getLevel() ) )
			return( false );

		// True means sink and document are present and this optimizer's own level is listed; each
		// subclass runs its pass only then.
		return( true );
	}


	/**
	 * Report an error back to the dispatcher sink
	 * @param _severity Level of error
	 * @param _row defective row
	 * @param _message reports this as the cause of the error
	 */
	public void report( int _severity, int _row, String _message )
	{
		// Needs the sink stored by initialize; before that it is null.
		sink.dispatchEvent( new LogMessage( sink, _severity, _row, _message ) );
	}


	/**
	 * Abstract method that retrieves the *default* level for this optimizer.
	 * This value should be reviewed and defined to be sure of consistency
	 * with the overall optimization process.
	 *
	 * @return level associated with the optimizer
	 */
	public abstract int getLevel();


	/**
 	 * Return a pointer to the private document variable.
	 *
	 * @return Document object pointer
	 */
	public Document getDocument()
	{
		return document;
	}

 	
 	/**
	 * Return a pointer to the private root element variable.
	 * 
	 * @return Element object pointer
	 */
	public Element getRoot()
	{
		return root;
	}

    
   /**
	 * Check if the specified value is contained
 	 * in the private allowedTypes variable.
 	 *
 	 * @param _optType optimization type
 	 *
 	 * @return true if value exists, otherwise false
 	 */
	public boolean isAllowed( int _optType )
	{
		// Linear scan; duplicate entries are harmless and their order does not matter.
		for( int i = 0; i < allowedTypes.length; ++i )
		{
			if( _optType == allowedTypes[i] )
				return true;
		}
		// Also the result for the initial empty list, so no level passes until initialize supplies
		// one.
		return false;
	}

}
