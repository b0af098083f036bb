/*
 * Turns a chroma-key effect node of the source tree into a MaterialKey element in the same DOM
 * document, and registers that element under its DEF id. init must run first, because it binds the
 * effect node that both createShape and createDefNode read; calling either one before a successful
 * init fails with a NullPointerException on the unset field. createShape builds a Shape >
 * appearance > Appearance > material chain and hangs the MaterialKey from createDefNode at its
 * end, so each createShape call also registers a fresh MaterialKey.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChromakeyConverter extends XmediaChildrenDefsElement
{   
    /**
     * Static switch shared by all instances; while it is false, the diagnostic log calls in init
     * are skipped.
     */
    static private boolean debugEnabled = false;
    
    // Set by the init method
    private ChromaKeyEffect treeChromakey = null;
    
    
    
    /******** INSTANCE METHODS ********/
    public ChromakeyConverter()
    {
        super();
    }
    
    
    
    
    
    public Element createShape()
    {
    	Document document = treeChromakey.getDocument();
    	Element shape= document.createElement("Shape");
    	Element appearance=document.createElement("appearance");
    	Element shape_appearance=document.createElement("Appearance");
    	Element material=document.createElement("material");

        // createDefNode also stores the key node in the name map, so calling createShape twice
        // with the same DEF id leaves the map pointing at the second node.
        Element materialkey=createDefNode();

     	shape.appendChild(appearance);
     	appearance.appendChild(shape_appearance);
     	shape_appearance.appendChild(material);
            material.appendChild(materialkey);
        return shape;
    }

    public Element createDefNode()
	{
		Document document = treeChromakey.getDocument();
        // Shared id-to-element map of the tree; the put below replaces any earlier entry with the
        // same id, and a null id would make Hashtable throw NullPointerException.
        Hashtable definitionMap = treeChromakey.getNameMap();
        String defId = treeChromakey.getDefsId();
        Element node = document.createElement("MaterialKey");  
        node.setAttribute("DEF", defId);
        definitionMap.put(defId, node );
        String elemAttr=null;
        elemAttr = treeChromakey.getKeyColor();
        // Each optional value is copied only when its getter returns non-null and the value
        // differs from what the fresh node already reports for that attribute; a null getter
        // result leaves the attribute absent.
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("keyColor");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("keyColor", elemAttr);
        }
        elemAttr = treeChromakey.getKeyed();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("isKeyed");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("isKeyed", elemAttr);
        }
        elemAttr = treeChromakey.getRgb();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("isRGB");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("isRGB", elemAttr);
        }
        elemAttr = treeChromakey.getLowThreshold();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("lowThreshold");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("lowThreshold", elemAttr);
        }
        elemAttr = treeChromakey.getHighThreshold();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("highThreshold");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("highThreshold", elemAttr);
        }
        elemAttr = treeChromakey.getTransparency();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("transparency");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("transparency", elemAttr);
        }

		return node;
	}//Make the conversion from A/V Chromakey class to MaterialKey
	
	
   /**
     * This method initializes the Chromakey element.
     * If the element is not a chromakey it throws an Exception
     * (in which case it will not be part of the tree and converted).
     */
    public void init(XmtoToXmtaConverter converter, XmtoNode element) throws Exception {
		super.init(converter, element);
		
        // The type check is the only guard on the cast; on a mismatch super.init has already run,
        // and the thrown Exception carries an empty message.
        if ( element instanceof ChromaKeyEffect) { 
            treeChromakey = (ChromaKeyEffect) element;
            if ( debugEnabled )
                log(1, 0,
                    "XchChromakey.init() - treeChromakey_=" + treeChromakey );
        }
        else {  // unexpected
            if ( debugEnabled )
                log(1, 0,
                    "XchChromakey.init() - element=" + element +
					" is not an instance of chromakey" );
            throw new Exception("");  // NOI18N    
        }
    }



    public String toString()
    {
        StringBuffer strBuf = new StringBuffer()
            .append("<XchChromakey>")  // NOI18N
            .append(super.toString())
            .append("</XchChromakey>");  // NOI18N
        return strBuf.toString();
    }
    
}
