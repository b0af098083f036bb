/*
 * Registers the mapper class for each of nine media node classes by resolving both names at run
 * time and appending them to two parallel vectors. The constructor only forwards its arguments to
 * NodeMapper. initializeClassLists is the only method that adds data. A class absent at run time
 * shortens the lists instead of stopping the call.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Supplies the tree class and mapper class pairs for its node set. Everything else is inherited
 * from NodeMapper.
 */
public class MediaMapper extends NodeMapper {

    /**
     * Private and never assigned in this class, so it stays false and every debug branch below is
     * skipped.
     */
    private static boolean debug = false;

    /**
     * The two Hashtables and the node go to NodeMapper untouched; this constructor keeps no state
     * of its own.
     */
    public MediaMapper(XmtoToXmtaConverter xmtCoord, Hashtable rsrcIdToJavaMediaMap,
                       Hashtable m2MediaNameMap, XmtoNode compoundTextureNode)
    {
        super(xmtCoord, rsrcIdToJavaMediaMap, m2MediaNameMap, compoundTextureNode);
    }
    
    /**
     * Appends up to nine pairs, in the order below, to lists the caller may already have filled.
     * The two vectors always grow together, so a tree class and its mapper class share an index.
     */
    public void initializeClassLists(Vector treeClassList, Vector mpClassList)
    {            
        // Reused by every block; a leftover value is never added twice, because each block assigns
        // both before adding.
        Class treeClass;
        Class mpClass;

	// each tree class is paired with the mapper class at the same index
        try {
            // Both names are resolved before either add, so if the tree class loads but its mapper
            // does not, the thrown ClassNotFoundException skips both adds and the vectors stay the
            // same length.
            treeClass =  Class.forName("unnamed.TreeRectangle");
            mpClass = Class.forName("unnamed.RectangleConverter");
            // Class.forName throws instead of returning null, so this test passes whenever both
            // lookups returned.
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                // Without debug, a missing class drops its pair with no trace.
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for rectangle exception="+e);
                }
        }
        try {
            // Class.forName also initializes the class, and only Exception is caught, so an Error
            // such as ExceptionInInitializerError or NoClassDefFoundError escapes the method,
            // leaving the vectors with the pairs added so far.
            treeClass =  Class.forName("unnamed.BlurEffect");
            mpClass = Class.forName("unnamed.CircleMapper");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for circle exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.TextStyle2");
            mpClass = Class.forName("unnamed.StringMapper");
            if((treeClass != null) && (mpClass != null)) {
                // An index depends on which earlier pairs loaded: with empty vectors and
                // CircleMapper missing, TreeRectangle lands at 0, TextStyle2 at 1 and AudioNode at
                // 2.
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for string exception="+e);
                }
        }

        // Each block stands alone. A failure here does not stop the pairs after it from loading.
        try {
            treeClass =  Class.forName("unnamed.AudioNode");
            mpClass = Class.forName("unnamed.AudioMapper");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for audio exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.VideoNode");
            mpClass = Class.forName("unnamed.VideoMapper");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for video exception="+e);
                }
        }

        // The debug labels on these blocks name the node kind each pair is logged under.
        try {
            treeClass =  Class.forName("unnamed.TreeImg");
            // Nothing checks that a mapper class shares a common type; any class that loads is
            // accepted.
            mpClass = Class.forName("unnamed.ImageElement");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for img exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.TreePoints");
            mpClass = Class.forName("unnamed.PointsElement");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for points exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.TreeLines");
            mpClass = Class.forName("unnamed.LinesElement");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for lines exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.TreePolygons");
            mpClass = Class.forName("unnamed.PolygonsElement");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for polygons exception="+e);
                }
        }
        try {
            treeClass =  Class.forName("unnamed.PolygonEffect");
            mpClass = Class.forName("unnamed.CurveElement");
            if((treeClass != null) && (mpClass != null)) {
                treeClassList.add(treeClass);
                mpClassList.add(mpClass);
            }
        } catch(Exception e) {
                if(debug) {
                    log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for curve exception="+e);
                }
        }
        // Debug only: prints every pair, including entries that were in the vectors before this
        // call.
        if(debug) {
            // Uses the size of treeClassList for both vectors, which holds only because every
            // block adds to both or to neither.
            for(int i=0; i<treeClassList.size(); i++) {
                treeClass = (Class) treeClassList.get(i);
                // The vectors are raw, so this cast is needed; a non-Class element put in by the
                // caller would throw ClassCastException here.
                mpClass = (Class) mpClassList.get(i);
                log(1, 0, "MediaMapper.initializeClassLists() - Created treeClass["+i+"]="+treeClass + "" +
                                  " mpClass["+i+"]="+mpClass);
            }
        }
    }
}
