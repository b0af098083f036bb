/*
 * Registers one pairing for the NodeMapper tree walk: nodes that are instances of
 * VisibilityElement get a BctCustomTestMapper handler. The NodeMapper constructor calls
 * initializeClassLists, so the pairing exists before mapRoot is run.
 */
package unnamed;

public class CustomTestMapper extends NodeMapper {
    private static boolean debug = false;

    /**
     * @param context
     * @param mappedHandlers
     * @param rootNode
     */
    public CustomTestMapper(XmtoToXmtaConverter context, java.util.Hashtable mappedHandlers, java.util.Hashtable ignoredHandlers, XmtoNode rootNode) {
        super(context, mappedHandlers, ignoredHandlers, rootNode);
    }

    /**
     * @see NodeMapper#initializeClassLists(java.util.Vector, java.util.Vector)
     */
    public void initializeClassLists(java.util.Vector treeClasses, java.util.Vector mpClasses) {
        Class txClass;
        Class mpClass;

        // If either class fails to load, forName throws and neither vector grows, so the two stay
        // index-aligned for mapClass.
        try {
            txClass = Class.forName("unnamed.VisibilityElement");
            mpClass = Class.forName("unnamed.BctCustomTestMapper");
            if ( txClass != null && mpClass != null ) {
                treeClasses.add(txClass);
                mpClasses.add(mpClass);
            }
        } catch ( Exception e ) {
            // Load failures are otherwise silent, and the mapper then matches no nodes.
            if ( debug == true )
                log(1, 0, "BuildCustomTestMapper.initializeClassLists() - Unable to create classes for CustomTest exception="+e);
        }

        // With debug on, lists each registered pair by its shared index.
        if ( debug == true ) {
            Class treeClazz, mpClazz;
            for ( int i=0;i<treeClasses.size();i++) {
                treeClazz = (Class)treeClasses.get(i);
                mpClazz = (Class)mpClasses.get(i);

                log(1, 0,"BuildCustomTestMapper.initializeClassLists() - Created treeClass["+i+"]="+treeClazz+""+
                    " mpClass["+i+"]="+mpClazz );
            }
        }
    }
}
