/*
 * Supplies the tree-class to converter-class pairs for group mapping. initializeClassLists appends
 * each tree class and its converter to two Vectors passed in by the caller, at the same index, so
 * entry i of one list goes with entry i of the other. The constructor passes its maps and compound
 * texture node to NodeMapper unchanged.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class GroupMapper extends NodeMapper {

    private static boolean debug = false;

    public GroupMapper(XmtoToXmtaConverter xmtCoord, Hashtable rsrcIdToJavaGroupMap,
                       Hashtable m2GroupNameMap, XmtoNode compoundTextureNode)
    {
        super(xmtCoord, rsrcIdToJavaGroupMap, m2GroupNameMap, compoundTextureNode);
    }

    /**
     * Adds up to three pairs in this order: IdResolvingElement with IgnoredElementConverter,
     * TreeGroup with GroupConverter, and Region with RegionConverter. Each pair is loaded inside
     * its own try block, so a class that fails to load drops only that pair.
     */
    public void initializeClassLists(Vector treeClassList, Vector mpClassList)
    {            
        Class treeClass;
        Class mpClass;

        // each tree class is paired with the mapper class at the same index
        try {
            treeClass =  Class.forName("unnamed.IdResolvingElement");
            mpClass = Class.forName("unnamed.IgnoredElementConverter");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                // The exception is swallowed, and with debug false, which is the default, the
                // missing pair is not reported.
                if(debug) {
                    log(1, 0, "GroupMapper.initializeClassLists() - Unable to create classes for body exception="+e);
                }
        }   
        try {
            treeClass =  Class.forName("unnamed.TreeGroup");
            mpClass = Class.forName("unnamed.GroupConverter");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "GroupMapper.initializeClassLists() - Unable to create classes for group exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.Region");
            mpClass = Class.forName("unnamed.RegionConverter");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "GroupMapper.initializeClassLists() - Unable to create classes for region exception="+e);
                }
        }        
        // Reads mpClassList at every index of treeClassList, so it relies on the two lists having
        // equal length, including any entries that were there before this call.
        if(debug) {
            for(int i=0; i<treeClassList.size(); i++) {
                treeClass = (Class) treeClassList.get(i);
                mpClass = (Class) mpClassList.get(i);
                log(1, 0, "GroupMapper.initializeClassLists() - Created treeClass["+i+"]="+treeClass + "" +
                                  " mpClass["+i+"]="+mpClass);
            }
        }
    }

}
