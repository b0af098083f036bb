/*
 * Converts a material node of the source tree into a Material2D element registered under its DEF
 * id. That element has a lineProps child, which holds the LineProperties of the material's first
 * outline child when there is one. createShape nests the element under Shape > appearance >
 * Appearance > material. The line properties come from loading I4wj by name, initialising it on
 * the outline child and asking it for its DEF node, so both the material and its outline end up in
 * the shared name map. init must bind the material node before any builder runs.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MaterialConverter extends XmediaChildrenDefsElement
{   
    static private boolean debugEnabled = false;
    
    // Set by the init method
    private MaterialNode treeMaterial = null;
    
    
    
    /******** INSTANCE METHODS ********/
    public MaterialConverter()
    {
        super();
    }
    
    
    
    
    
    public Element createShape()
    {
    	Document document = treeMaterial.getDocument();
    	Element node1 = document.createElement("Shape");
    	Element app_node1 = document.createElement("appearance");
    	node1.appendChild(app_node1);
    	Element app_node2 = document.createElement("Appearance");
    	app_node1.appendChild(app_node2);
    	Element mat_node1 = document.createElement("material");
    	app_node2.appendChild(mat_node1);
    	Element fonstyle_node=createDefNode();
    	
    	mat_node1.appendChild(fonstyle_node);
    	return node1;
    }

    
    public Element createDefNode()
	{
		Document document = treeMaterial.getDocument();
        Hashtable definitionMap = treeMaterial.getNameMap();
        String defId = treeMaterial.getDefsId();
        
   
        Element node = document.createElement("Material2D");  
        node.setAttribute("DEF", defId);
        definitionMap.put(defId, node );
        
        // Emissive color, filled flag and transparency are each set only when the getter returns
        // non-null and the value differs from the fresh node's current value.
        String elemAttr=null;
        elemAttr = treeMaterial.getEmissiveColor();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("emissiveColor");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("emissiveColor", elemAttr);
        }
        
        elemAttr = treeMaterial.getFilled();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("filled");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("filled", elemAttr);
        }
        elemAttr = treeMaterial.getTransparency();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("transparency");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("transparency", elemAttr);
        }

        // lineProps is appended even when no outline child exists, so the element is always
        // present, possibly empty.
        Element lineProps=document.createElement("lineProps");
        node.appendChild(lineProps);


           // see if there are any parameters for the Border(outline)
        try{
        	// The outline converter is found by its fully qualified name; if loading fails, the
        	// ClassNotFoundException lands in the catch below and lineProps stays empty.
        	Class familyClass = Class.forName("unnamed.I4wj");
        	if ( familyClass != null )
            {
        	
            	OutlineElement outlineElement = null;
	            // Only the first OutlineElement child is used. Any later ones are ignored.
	            for ( Enumeration ef = treeMaterial.getChildren().elements(); 
	    		  	ef.hasMoreElements(); )
            	{
		    		XmtoNode child = (XmtoNode) ef.nextElement();
		    		if ( child instanceof OutlineElement)
		    		{
		        		outlineElement = (OutlineElement) child;
		        		break;
		    		}
            	}        	
	            
	            
	            if ( outlineElement != null )
	    		{
	    			XmediaChildrenDefsElement outline;
	    			// The cast requires I4wj to extend XmediaChildrenDefsElement; init then checks
	    			// the child again, although the loop has already picked only an
	    			// OutlineElement.
	    			outline = (XmediaChildrenDefsElement) familyClass.newInstance();
	        		
					// Passes the material's converter, so the outline is converted under the same
					// converter instance.
					outline.init(treeMaterial.getConverter(), outlineElement);
	        		
					lineProps.appendChild(outline.createDefNode());        		
	    		}	        		
            }
        }
        catch (Exception e)
        {
            // Any failure in loading, instantiating, initialising or building is swallowed; it is
            // reported only while debugEnabled is true, and the material node is returned
            // regardless.
            if ( debugEnabled )
                treeMaterial.reportError(1, 0,
				"XchMaterial.setMaterial() - " +
				"Unable to create class=" + "outline" +
				" exception=" + e);
        }
		return node;
	}//Make the conversion from A/V material class to Material2D
	
    
    /**
     * This method initializes the Material element.
     * If the element is not a material it throws an Exception
     * (in which case it will not be part of the tree and converted).
     */
    public void init(XmtoToXmtaConverter converter, XmtoNode element) throws Exception {
		super.init(converter, element);
		
        if ( element instanceof MaterialNode) {
            treeMaterial = (MaterialNode) element;
            if ( debugEnabled )
                log(1, 0,
                    "XchMaterial.init() - treeMaterial_=" + treeMaterial );
        }
        else {  // unexpected
            if ( debugEnabled )
                log(1, 0,
                    "XchMaterial.init() - element=" + element +
					" is not an instance of material" );
            throw new Exception("");  // NOI18N    
        }
    }



    public String toString()
    {
        StringBuffer strBuf = new StringBuffer()
            .append("<XchMaterial>")  // NOI18N
            .append(super.toString())
            .append("</XchMaterial>");  // NOI18N
        return strBuf.toString();
    }
    
}
