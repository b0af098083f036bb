/*
 * Supplies the single tree-class to converter-class pair for media mapping, XmtaMediaNode with
 * XmtaMediaMapper2. The pair is appended at the same index of two Vectors passed in by the caller.
 * The constructor passes its maps and compound texture node to NodeMapper unchanged.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class XmtaMediaMapper extends NodeMapper {

    private static boolean debug = false;

    public XmtaMediaMapper(XmtoToXmtaConverter xmtCoord, Hashtable rsrcIdToJavaXmtaMediaMap,
                           Hashtable m2XmtaMediaNameMap, XmtoNode compoundTextureNode)
    {
        super(xmtCoord, rsrcIdToJavaXmtaMediaMap, m2XmtaMediaNameMap, compoundTextureNode);
    }

    public void initializeClassLists(Vector treeClassList, Vector mpClassList)
    {
        Class treeClass;
        Class mpClass;

        // each tree class is paired with the mapper class at the same index
        try {
            treeClass =  Class.forName("unnamed.XmtaMediaNode");
            mpClass = Class.forName("unnamed.XmtaMediaMapper2");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "XmtaMediaMapper.initializeClassLists() - Unable to create classes for xmtaMedia exception="+e);
                }
        }
        // Logs each index's pair only when debug is set.
        if(debug) {
            for(int i=0; i<treeClassList.size(); i++) {
                treeClass = (Class) treeClassList.get(i);
                mpClass = (Class) mpClassList.get(i);
                log(1, 0, "XmtaMediaMapper.initializeClassLists() - Created treeClass["+i+"]="+treeClass + "" +
                                  " mpClass["+i+"]="+mpClass);
            }
        }
    }
}
