package unnamed;

/**
 * Walks an XmtoNode tree and, for each node, runs the handler paired with the first tree class
 * the node is an instance of.
 */
public abstract class NodeMapper  {
    private static boolean debug = false;

    private XmtoToXmtaConverter context;
    private XmtoNode rootNode;

    // List used to hold mapped nodes and ignored nodes
    private java.util.Hashtable mappedHandlers = new java.util.Hashtable(89);

    // Flag used to set the mapping processes traversal mechanism
    private boolean preorder = true;

	// Vectors of classes and handlers used to check for class.isInstance
	// and to create the NodeHandler class
    private java.util.Vector treeClasses = new java.util.Vector();
    /**
     * This list is parallel to treeClasses: entry i is the handler for tree class i, so both must
     * be added together.
     */
    private java.util.Vector handlerClasses = new java.util.Vector();

	/**
	 * NodeMapper constructor.
	 * @param context the converter that receives log messages
	 * @param mappedNodes java.util.Hashtable
	 * @param ignoredNodes java.util.Hashtable
	 * @param rootNode the root node of the tree to map
	 */
	public NodeMapper (XmtoToXmtaConverter context, java.util.Hashtable mappedNodes,
				java.util.Hashtable ignoredNodes, XmtoNode rootNode) {
		super();

        // context is set before initializeClassLists so overrides can log. Overrides run before
        // subclass fields are initialised and must not rely on them.
        this.context = context;

		this.rootNode = rootNode;

		initializeClassLists(treeClasses, handlerClasses);
	}

    /**
     * mapRoot -  Maps the root tree node.
     */
    public void mapRoot () {
        mapTree(this.rootNode);
    }

	/**
	 * 	log - output log messages.
	 */
	public void log (int type, int messageCode, String message) {
        this.context.dispatchEvent (new LogMessage (this.context, type,
                messageCode, message));
	}

	/**
	 * initializeClassLists - This method should be overridden by subclases to provide
	 * the appropriate list of treeNodes and the correct treeNodeListeners that should be
	 * created as nodes are encountered.
	 */
	public abstract void initializeClassLists(java.util.Vector treeClasses, java.util.Vector handlerClasses);


	/**
	 * mapClass - map to next class of match of classes if possible
	 */
	private void mapClass(XmtoNode node) {
		Class mpClass;
		NodeHandler txHandler;

        for (int i = 0; i < treeClasses.size (); i++) {
            if (((Class) treeClasses.get(i)).isInstance(node)) {
                mpClass = (java.lang.Class) handlerClasses.get(i);

                try {
                    // Handlers need a public no-argument constructor. On any exception the next
                    // matching pair is tried; a node with no working match gets no handler.
                    txHandler = (NodeHandler) mpClass.newInstance();
                    txHandler.init(this.context, node);
                    // The handler is registered under the node key before apply runs.
                    mappedHandlers.put(node.getKey(), txHandler);
                    txHandler.apply();

                    return;
                } catch (Exception e) {
                    if (debug == true) {
                        log((int) 1, 0, "AnimationMapper.mapClass() - " +
                            "unable to create class=" + mpClass.getName() +
                            " exception=" + e);
                        e.printStackTrace();
                    }
                }
            }
        }

        if (debug == true) {
            log((int) 1, 0, "AnimationMapper.mapClass() - " +
                "unable to find class for node=" + node.getClass().getName());
        }
	}


	/**
	 * preorder flag - set to indicate mapping technique.
	 */
	public void setPreorder(boolean preorder) {
		this.preorder = preorder;
	}

	/**
	 * mapTree - top level down traversal to recursively map the tree.
	 */
	private void mapTree(XmtoNode node) {
		// Preorder applies a node's handler before its children's; otherwise the children are
		// mapped first.
		if (this.preorder == true) {
			mapClass(node);

			java.util.Enumeration children = node.getChildren().elements();
			while (children.hasMoreElements()) {
				XmtoNode child = (XmtoNode) children.nextElement();

				mapTree(child);
			}
		} else {
			java.util.Enumeration children = node.getChildren().elements();
			while (children.hasMoreElements()) {
				XmtoNode child = (XmtoNode) children.nextElement();

				mapTree(child);
			}
			mapClass(node);
		}
	}
}
