/*
 * Converts an outline node of the source tree into a LineProperties element registered under its
 * DEF id, and can wrap that element in a Shape whose material is a Material2D holding it under
 * lineProps. init must bind the outline node before either builder runs. MaterialConverter loads
 * this class by its fully qualified name and calls the no-argument constructor, then init, then
 * createDefNode. Renaming the class or removing that constructor therefore drops outlines from
 * materials, and the failure is reported only in debug mode.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class I4wj extends XmediaChildrenDefsElement
{   
    static private boolean debugEnabled = false;
    
    // Set by the init method
    private OutlineElement treeOutline = null;        
    
    
    
    /******** INSTANCE METHODS ********/
    public I4wj()
    {
        super();
    }
    
    
    
    
    
    public Element createShape()
    {
    	Document document = treeOutline.getDocument();
    	Element shapeNode = document.createElement("Shape");
    	Element appNode = document.createElement("appearance");
    	shapeNode.appendChild(appNode);
    	Element appNode2 = document.createElement("Appearance");
    	appNode.appendChild(appNode2);
    	Element materialNode = document.createElement("material");
    	appNode2.appendChild(materialNode);
    	Element material2Node = document.createElement("Material2D");
    	materialNode.appendChild(material2Node);
    	Element linePropsNode=document.createElement("lineProps");
    	material2Node.appendChild(linePropsNode);
    	// Built last, after the wrapper chain; each call registers a new node in the name map
    	// under the same DEF id.
    	Element linePropsNode2=createDefNode();
    	
    	linePropsNode.appendChild(linePropsNode2);
    	return shapeNode;
    }

    
    public Element createDefNode()
	{
		Document document = treeOutline.getDocument();
        // This is the tree's shared map; an existing entry for the same DEF id is replaced.
        Hashtable definitionMap = treeOutline.getNameMap();
        String defId = treeOutline.getDefsId();
        
   
        Element node = document.createElement("LineProperties");  
        node.setAttribute("DEF", defId);
        definitionMap.put(defId, node );
        
        // Line color, style and width are each set only when the getter returns non-null and the
        // value differs from what the new node already reports for it.
        String elemAttr=null;
        elemAttr = treeOutline.getLineColor();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("lineColor");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("lineColor", elemAttr);
        }
        
        elemAttr = treeOutline.getLineStyle();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("lineStyle");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("lineStyle", elemAttr);
        }
        elemAttr = treeOutline.getWidth();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("width");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("width", elemAttr);
        }


		return node;
	}//Make the conversion from A/V Outline class to LineProperties
	

    public void init(XmtoToXmtaConverter converter, XmtoNode element) throws Exception {
		super.init(converter, element);
		
        // Any other node type ends init with an Exception carrying an empty message.
        if ( element instanceof OutlineElement) {
            treeOutline = (OutlineElement) element;
            if ( debugEnabled )
                log(1, 0,
                    "XchOutline.init() - treeOutline_=" + treeOutline );
        }
        else {  // unexpected
            if ( debugEnabled )
                log(1, 0,
                    "XchOutline.init() - element=" + element +
					" is not an instance of outline" );
            throw new Exception("");  // NOI18N    
        }
    }



    public String toString()
    {
        StringBuffer strBuf = new StringBuffer()
            .append("<XchOutline>")  // NOI18N
            .append(super.toString())
            .append("</XchOutline>");  // NOI18N
        return strBuf.toString();
    }
    
}
