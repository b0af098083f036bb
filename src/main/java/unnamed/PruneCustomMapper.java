/*
 * Registers seven tree classes, each paired with the handler class CustomTestRefMapper, so that
 * NodeMapper's traversal builds a CustomTestRefMapper for every node that is an instance of any of
 * them. The NodeMapper constructor calls initializeClassLists with its two empty vectors, before
 * this subclass's own fields are initialised. Classes are looked up by name, so one that cannot be
 * found only shortens both lists. mapRoot then walks the tree, and mapClass uses the first
 * matching entry; a node that matches none gets no handler.
 */
package unnamed;

/**
 * Uses the same seven tree classes as PruneSystemMapper, each paired with handler CustomTestRefMapper instead.
 */
public class PruneCustomMapper extends NodeMapper {
    /**
     * This flag is separate from NodeMapper's private debug flag. It stays false because nothing
     * here sets it, so the log calls below never run.
     */
    private static boolean debug = false;

    /**
     * @param context
     * @param mpClasses
     * @param rootNode
     */
    public PruneCustomMapper(XmtoToXmtaConverter context, java.util.Hashtable mpClasses, java.util.Hashtable mpClazzes, XmtoNode rootNode) {
        // NodeMapper's constructor, as shown, stores neither table; handlers are recorded in its
        // own mappedHandlers table.
        super(context, mpClasses, mpClazzes, rootNode);
    }

    /**
     * @see NodeMapper#initializeClassLists(java.util.Vector, java.util.Vector)
     */
    public void initializeClassLists(java.util.Vector treeClasses, java.util.Vector mpClasses) {
        // These two locals are reassigned in each try block below. A value from an earlier block
        // is never read after a later lookup fails, because the add step sits inside the same try.
        Class txClass;
        Class mpClass;

        // Each lookup has its own try block, so one class that fails to load removes only its own
        // pair. Earlier pairs take priority, because mapClass uses the first tree class the node
        // matches.
        try {
            txClass = java.lang.Class.forName("unnamed.AnchorElement");
            // Each lookup of the same handler name returns the same Class, so every entry shares
            // one handler class. mapClass still creates a fresh instance for each node.
            mpClass = java.lang.Class.forName("unnamed.CustomTestRefMapper");
            // Only Exception is caught; an Error raised while loading or initialising a class
            // escapes the constructor.
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneCustomTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        try {
            txClass = java.lang.Class.forName("unnamed.FieldNode");
            mpClass = java.lang.Class.forName("unnamed.CustomTestRefMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneCustomTest.initializeClassLists() - Unable to create classes for layout exception="+e);
        }

        try {
            // Every entry carries the same handler, so a node matching several tree classes gets
            // the same handler type whichever entry matches first. If the handler's init throws,
            // mapClass retries that same class once for each later matching entry.
            txClass = java.lang.Class.forName("unnamed.NodeGroup");
            mpClass = java.lang.Class.forName("unnamed.CustomTestRefMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            // This test is the same as the debug == true checks in the other blocks.
            if ( debug )
                log(1, 0, "PruneCustomTest.initializeClassLists() - Unable to create classes for topLayout exception="+e);
        }

        try {
            txClass = java.lang.Class.forName("unnamed.BackdropElement");
            mpClass = java.lang.Class.forName("unnamed.CustomTestRefMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneCustomTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        try {
            txClass = java.lang.Class.forName("unnamed.SystemTests");
            mpClass = java.lang.Class.forName("unnamed.CustomTestRefMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneCustomTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        try {
            txClass = java.lang.Class.forName("unnamed.TargetElement");
            mpClass = java.lang.Class.forName("unnamed.CustomTestRefMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneCustomTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        try {
            txClass = java.lang.Class.forName("unnamed.TreeGroup");
            mpClass = java.lang.Class.forName("unnamed.CustomTestRefMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneCustomTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        // Both lists are read by the same index, which holds because a pair is added whole or not
        // at all.
        if ( debug == true ) {
            Class treeClazz, mpClazz;
            // For example, if NodeGroup failed to load, this loop would log six pairs with indices
            // 0 to 5, and BackdropElement would appear at index 2.
            for ( int i=0;i<treeClasses.size();i++) {
                treeClazz = (Class)treeClasses.get(i);
                mpClazz = (Class)mpClasses.get(i);

                log(1, 0,"PruneCustomTest.initializeClassLists() - Created treeClass["+i+"]="+treeClazz+""+
                    " mpClass["+i+"]="+mpClazz );
            }
        }
    }
}
