/*
 * Registers seven tree classes for the NodeMapper walk, each paired with the same handler class.
 * Any node that is an instance of one of them gets a CustomTestAttrMapper that is created,
 * initialized with the converter and node, and applied. mapClass scans the pairs in registration
 * order and stops at the first pair whose handler setup and apply succeed, so the order decides
 * which entry serves a node that matches several classes. The NodeMapper constructor calls
 * initializeClassLists before this constructor's body runs, so the lists are ready as soon as the
 * object exists.
 */
package unnamed;

public class PruneSystemMapper extends NodeMapper {
    private static boolean debug = false;

    /**
     * @param context
     * @param mpClasses
     * @param rootNode
     */
    public PruneSystemMapper(XmtoToXmtaConverter context, java.util.Hashtable mpClasses, java.util.Hashtable mpClazzes, XmtoNode rootNode) {
        // Both tables are handed to NodeMapper unchanged; this subclass adds nothing beyond its
        // class list.
        super(context, mpClasses, mpClazzes, rootNode);
    }

    /**
     * @see NodeMapper#initializeClassLists(java.util.Vector, java.util.Vector)
     */
    public void initializeClassLists(java.util.Vector treeClasses, java.util.Vector mpClasses) {
        Class txClass;
        Class mpClass;

        // Each pairing sits in its own try, so a class that fails to load drops only that pair and
        // the later ones still register.
        try {
            // All seven tree classes here share the handler CustomTestAttrMapper.
            txClass = java.lang.Class.forName("unnamed.AnchorElement");
            mpClass = java.lang.Class.forName("unnamed.CustomTestAttrMapper");
            // Both vectors grow together or not at all, keeping entry i of treeClasses paired with
            // entry i of mpClasses as mapClass expects.
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneSystemTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        // Second entry; if AnchorElement failed to load, this pair takes index 0 instead of 1.
        try {
            txClass = java.lang.Class.forName("unnamed.FieldNode");
            mpClass = java.lang.Class.forName("unnamed.CustomTestAttrMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneSystemTest.initializeClassLists() - Unable to create classes for layout exception="+e);
        }

        try {
            txClass = java.lang.Class.forName("unnamed.NodeGroup");
            mpClass = java.lang.Class.forName("unnamed.CustomTestAttrMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            // Same handling as the other blocks; the bare debug test is equivalent to debug ==
            // true.
            if ( debug )
                log(1, 0, "PruneCustomTest.initializeClassLists() - Unable to create classes for topLayout exception="+e);
        }

        try {
            txClass = java.lang.Class.forName("unnamed.BackdropElement");
            mpClass = java.lang.Class.forName("unnamed.CustomTestAttrMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneSystemTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        try {
            txClass = java.lang.Class.forName("unnamed.SystemTests");
            mpClass = java.lang.Class.forName("unnamed.CustomTestAttrMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneSystemTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        try {
            txClass = java.lang.Class.forName("unnamed.TargetElement");
            mpClass = java.lang.Class.forName("unnamed.CustomTestAttrMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneSystemTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        // Last pair; with every class loaded, the vectors hold indices 0 through 6.
        try {
            txClass = java.lang.Class.forName("unnamed.TreeGroup");
            mpClass = java.lang.Class.forName("unnamed.CustomTestAttrMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "PruneSystemTest.initializeClassLists() - Unable to create classes for XMTO exception="+e);
        }

        // With debug on, logs every registered pair, so a pair that failed to load can be spotted
        // by its absence.
        if ( debug == true ) {
            Class treeClazz, mpClazz;
            for ( int i=0;i<treeClasses.size();i++) {
                treeClazz = (Class)treeClasses.get(i);
                mpClazz = (Class)mpClasses.get(i);

                log(1, 0,"PruneSystemTest.initializeClassLists() - Created treeClass["+i+"]="+treeClazz+""+
                    " mpClass["+i+"]="+mpClazz );
            }
        }
    }
}
