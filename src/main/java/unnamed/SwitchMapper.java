package unnamed;

/**
 * Maps only one tree class, pairing SystemTests with handler SwitchMapper2.
 */
public class SwitchMapper extends NodeMapper {
    private static boolean debug = false;

    /**
     * @param context
     * @param ignoredNodes
     * @param rootNode
     */
    public SwitchMapper(XmtoToXmtaConverter context, java.util.Hashtable mppedNodes, java.util.Hashtable ignoredNodes, XmtoNode rootNode) {
        super(context, mppedNodes, ignoredNodes, rootNode);
    }

   /**
    * initializeClassLists - This method initializes the number of classes that can be used for
    * creating treeListeners and their associated mappers. Each correspondence treeClass to
    * mappingClass is put into the Vectors.
    */
    public void initializeClassLists(java.util.Vector treeClasses, java.util.Vector handlerClasses) {
        Class treeClass;
        Class handlerClass;

    // create mappers for structure nodes
        try {
            treeClass = java.lang.Class.forName("unnamed.SystemTests");
            handlerClass = java.lang.Class.forName("unnamed.SwitchMapper2");
            if ( treeClass != null && handlerClass != null ) {
                treeClasses.add(treeClass);
                handlerClasses.add(handlerClass);
            }
        } catch ( Exception e ) {
            if ( debug == true )
                log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for SwitchElement exception="+e);
        }

        // The lists always have the same length, so index i safely reads both.
        if ( debug == true ) {
            Class treeClazz, mpClazz;
            for ( int i=0;i<treeClasses.size();i++) {
                treeClazz = (Class)treeClasses.get(i);
                mpClazz = (Class)handlerClasses.get(i);

                log(1, 0,"PruneMapper.initializeClassLists() - Created treeClass["+i+"]="+treeClazz+""+
                    " mpClass["+i+"]="+mpClazz );
            }
        }
    } // end initializeClassLists
}
