/*
 * Supplies the tree-class to converter-class pairs for structure mapping. initializeClassLists
 * appends each tree class and its converter to two Vectors passed in by the caller, at the same
 * index. The constructor passes its maps and compound texture node to NodeMapper unchanged.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class StructureMapper extends NodeMapper {

    private static boolean debug = false;

    public StructureMapper(XmtoToXmtaConverter xmtCoord, Hashtable rsrcIdToJavaStructureMap,
                           Hashtable m2StructureNameMap, XmtoNode compoundTextureNode)
    {
        super(xmtCoord, rsrcIdToJavaStructureMap, m2StructureNameMap, compoundTextureNode);
    }

    /**
     * Adds up to five pairs in this order: SceneDescriptionXml with XmtoMapping, ChoiceElement
     * with LayoutMapping, TopLayoutElement with TopLayoutConverter, MetaElement with
     * MetaConverter, and IdResolvingElement with BodyConverter. If a pair's classes fail to load,
     * that pair is skipped. Later pairs then move down one index but stay aligned across the two
     * lists.
     */
    public void initializeClassLists(Vector treeClassList, Vector mpClassList)
    {
        Class treeClass;
        Class mpClass;

        // each tree class is paired with the mapper class at the same index
        try {
            treeClass =  Class.forName("unnamed.SceneDescriptionXml");
            mpClass = Class.forName("unnamed.XmtoMapping");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                // Load exceptions are swallowed, and the missing pair is logged only when debug is
                // set.
                if(debug) {
                    log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for XMTO exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.ChoiceElement");
            mpClass = Class.forName("unnamed.LayoutMapping");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for layout exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.TopLayoutElement");
            mpClass = Class.forName("unnamed.TopLayoutConverter");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for topLayout exception="+e);
                }
        }        
        try {
            treeClass =  Class.forName("unnamed.MetaElement");
            mpClass = Class.forName("unnamed.MetaConverter");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for topLayout exception="+e);
                }
        }
        try {
            // Here IdResolvingElement maps to BodyConverter, while GroupMapper pairs the same tree
            // class with IgnoredElementConverter.
            treeClass =  Class.forName("unnamed.IdResolvingElement");
            mpClass = Class.forName("unnamed.BodyConverter");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for body exception="+e);
                }
        }
        // Reads mpClassList at every index of treeClassList, so it relies on the two lists having
        // the same length.
        if(debug) {
            for(int i=0; i<treeClassList.size(); i++) {
                treeClass = (Class) treeClassList.get(i);
                mpClass = (Class) mpClassList.get(i);
                log(1, 0, "StructureMapper.initializeClassLists() - Created treeClass["+i+"]="+treeClass+ "" +
                                  " mpClass["+i+"]="+mpClass);
            }
        }
    }
    
}
