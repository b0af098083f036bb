/*
 * Fills two parallel vectors with node classes and the converter class for each, looked up by name
 * at run time, for NodeMapper to use. The constructor passes its arguments to NodeMapper unchanged
 * and keeps nothing. initializeClassLists does all the work and may run on vectors that already
 * hold entries. A class that cannot be found drops only its own pair.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Supplies the tree class and mapper class pairs for its node set, and relies on NodeMapper for
 * everything else.
 */
public class XmediaChildrenMapper extends NodeMapper {

    /**
     * Private and never assigned here, so it stays false and the logging branches never run.
     */
    private static boolean debug = false;

    public XmediaChildrenMapper(XmtoToXmtaConverter xmtCoord, Hashtable rsrcIdToJavaXmediaChildrenMap,
                           Hashtable m2XmediaChildrenNameMap, XmtoNode compoundTextureNode)
    {
        // All four arguments belong to NodeMapper; this class adds no fields.
        super(xmtCoord, rsrcIdToJavaXmediaChildrenMap, m2XmediaChildrenNameMap, compoundTextureNode);
    }

    /**
     * Appends up to five pairs in order. Both vectors grow together, so equal indexes stay
     * partners.
     */
    public void initializeClassLists(Vector treeClassList, Vector mpClassList)
    {
        Class treeClass;
        Class mpClass;

        // each tree class is paired with the mapper class at the same index
        try {
            // Both lookups finish before any add, so a failure on either name leaves both vectors
            // unchanged for this pair.
            treeClass =  Class.forName("unnamed.TextStyle");
            mpClass = Class.forName("unnamed.FontStyleElement");
            // Class.forName throws rather than returning null, so this test passes whenever both
            // lookups returned.
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                // Failures are silent unless debug is on.
                if(debug) {
                    log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for fontStyle exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.MaterialNode");
            mpClass = Class.forName("unnamed.MaterialConverter");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for material exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.OutlineElement");
            // With empty vectors and this lookup failing, ChromaKeyEffect and TextureElement move
            // up to indexes 2 and 3 instead of 3 and 4.
            mpClass = Class.forName("unnamed.I4wj");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for outline exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.ChromaKeyEffect");
            mpClass = Class.forName("unnamed.ChromakeyConverter");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                // Only Exception is caught, so an Error raised while loading or initializing a
                // class leaves the method with the pairs added so far.
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for chromakey exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.TextureElement");
            mpClass = Class.forName("unnamed.TextureConverter");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for texture exception="+e);
                }
        }
        // Debug only: lists all pairs now in the vectors.
        if(debug) {
            // Uses the size of treeClassList for both vectors; the paired adds above keep the
            // lengths equal, so get(i) on mpClassList stays in range.
            for(int i=0; i<treeClassList.size(); i++) {
                treeClass = (Class) treeClassList.get(i);
                mpClass = (Class) mpClassList.get(i);
                log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Created treeClass["+i+"]="+treeClass + "" +
                                  " mpClass["+i+"]="+mpClass);
            }
        }
    }
    
}
