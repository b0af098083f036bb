/*
 * Converts a texture node of the source tree into two kinds of output: the stream-describing par
 * inherited from ExternalElementConverter, and a second par that inserts a textured Shape into the
 * parent group. apply is the entry point; it calls doTimingMapping, which runs createPar only when
 * the texture has a Root ancestor. createPar writes the descriptor par first. Then, if the parent
 * is a GroupElementInfo, it adds a leading par whose Insert targets the parent's unique id and
 * holds the shape from createTextureShape. init must bind the texture node first, because every
 * builder reads it.
 */
package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextureConverter extends ExternalElementConverter
{   
    static private boolean debugEnabled = false;
    
    // Set by the init method
    private TextureElement treeTexture = null;
 
   
    
    /******** INSTANCE METHODS ********/
    public TextureConverter()
    {
        super();
    }
    
    
    
    
    
    /**
     * Returns false when no Root ancestor exists or when the parent is not a GroupElementInfo; in
     * both cases the descriptor par from super.createPar has already been written.
     */
    public boolean createPar()
    {
        // create the main <par> element and all its subelements;
        // the specifics for a texture are the <Insert> element
        
        boolean retVal = super.createPar();  // create the object descriptor <par> element
        if ( !retVal )
            return retVal;
        
        Document       document = treeTexture.getDocument();
        TreeNode2 treeParent   = treeTexture.getParent();  
          
        // Check for a Root (otherwise don't convert)
        if ( !treeTexture.hasRootAncestor() )
            return false;
        
        if ( !(treeParent instanceof GroupElementInfo) )
            return false;
        // The Insert below targets this id of the enclosing group.
        String atNode = ((GroupElementInfo)treeParent).getUniqueId(null);
        
        // This par is added as a leading node, so it comes before the texture's other output,
        // while the descriptor par from super.createPar was added as a last node.
        Element parNode = document.createElement("par");  // NOI18N
        
        // Add the par as a leading node
        treeTexture.addLeadingNode( parNode );
        
        
        
        // add the timing values
        parNode.setAttribute("begin", TimeFormat.format(0L));
        
        Element insertNode = document.createElement("Insert");  // NOI18N
        insertNode.setAttribute("atNode", atNode); // NOI18N
        parNode.appendChild(insertNode);
       
        insertNode.appendChild(createTextureShape());
        return true;
    }
    
    
    public Element createTextureShape()
    {
    	Document document = treeTexture.getDocument();
    	Element shape= document.createElement("Shape");
    	Element appearance=document.createElement("appearance");
    	Element shape_appearance=document.createElement("Appearance");
    	Element texture=document.createElement("texture");
    	// Called before the transform is built; for an unsupported media kind it returns null and
    	// disposes the tree texture, and the texture field below is then left empty.
    	Element textureNode=createTexture(treeTexture.getTextureId(),
    									  treeTexture.getObjectDescriptorId());

        Element textureTransform=document.createElement("textureTransform");
        // The transform is built in every case, with its own DEF id.
        Element textureTransformNode=createTextureTransform(treeTexture.getTextureTransformId());

     	shape.appendChild(appearance);
     	appearance.appendChild(shape_appearance);
     	shape_appearance.appendChild(texture);
        // A texture of an unsupported stream type has been reported and disposed: no node.
        if (textureNode != null)
            texture.appendChild(textureNode);
        // The textureTransform field is a sibling of texture under Appearance.
        shape_appearance.appendChild(textureTransform);
            textureTransform.appendChild(textureTransformNode);
    	
        return shape;
    
    }
    
    
    public Element createTexture(String defsValue, String odID)
    {
        Document document = treeTexture.getDocument();
       
        Hashtable definitionMap = treeTexture.getNameMap();
        Element node = null;
        String elemAttr=null;
      

        // the texture node type depends on the stream type
        switch ( getDecoderInfo().getMediaKind() )
            {
            case 1:
                node = document.createElement("MovieTexture"); 
                break;
                
            case 3:
                node = document.createElement("ImageTexture"); 
                break;
                
            default:
            	
                {
                    // The level-2 message from resource key a gets two arguments: the element tag,
                    // with its id when it has one, and src with the source URL, e.g. img id="t1"
                    // and src="pics/a.png".
                    Format msgFmt = new MessageFormat(
					textureResources.getString("a") ); 
                    StringBuffer paramBuf1 = new StringBuffer();
                    paramBuf1.append(treeTexture.getElement().getNodeName());
                    String typeStr = treeTexture.getElementId();
                    if ( (typeStr != null) &&
                         !typeStr.equals("") ) {      // NOI18N
                        paramBuf1.append(" ").       // NOI18N
                            append("id").               // NOI18N
                            append("=\"").              // NOI18N
                            append(typeStr).
                            append("\"");
                    }
                    StringBuffer paramBuf2 = new StringBuffer();
                    paramBuf2.append("src").          // NOI18N
                        append("=\"").                 // NOI18N
                        append(treeTexture.getSourceUrl()).
                        append("\"");
                    Object messageArgs[] = { paramBuf1, paramBuf2 };
                    log(2, 0,
                        msgFmt.format(messageArgs),
                        treeTexture.getElement() );
                    
                    // The method returns before the DEF registration, so an unsupported texture
                    // leaves no entry in the name map; the tree texture is disposed first.
                    treeTexture.dispose();
                    if ( debugEnabled )
                        log(1, 0,
                            "XchTexture.createXmtaMappingTexture() - " +  // NOI18N
                            "exiting" );
                                    
                    return null;
                }
            }
    	
    	odID="od://"+odID;
        node.setAttribute("url", odID );
        node.setAttribute("DEF", defsValue);
        // Registered under the texture DEF id; an existing entry with that id is replaced.
        definitionMap.put(defsValue, node) ;

        // repeatS and repeatT are copied only when non-null and different from what the fresh node
        // reports.
        elemAttr = treeTexture.getRepeatS();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("repeatS");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("repeatS", elemAttr);
        }
        elemAttr = treeTexture.getRepeatT();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("repeatT");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("repeatT", elemAttr);
        }
    	
    	return node;
    }
    
    
    /**
     * Builds a TextureTransform registered under the given DEF id, copying center, rotation, scale
     * and translation from the tree texture when each is non-null and differs from the node's
     * current value.
     */
    public Element createTextureTransform(String defsValue)
    {

        Document document = treeTexture.getDocument();
        Hashtable definitionMap = treeTexture.getNameMap();
        String elemAttr=null;
    	
        Element node = document.createElement("TextureTransform"); 
        node.setAttribute("DEF", defsValue);
        definitionMap.put(defsValue, node );
        
        elemAttr = treeTexture.getCenter();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("center");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("center", elemAttr);
        }
        elemAttr = treeTexture.getRotation();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("rotation");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("rotation", elemAttr);
        }
        elemAttr = treeTexture.getScale();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("scale");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("scale", elemAttr);
        }
        elemAttr = treeTexture.getTranslation();
        if ( elemAttr != null ) {
            String nodeAttr = node.getAttribute("translation");
            if ((nodeAttr == null) || !nodeAttr.equals(elemAttr)) 
                node.setAttribute("translation", elemAttr);
        }
    	return node;
    }
    
    
    /**
     * Runs the timing mapping; its result is used only for debug logging.
     */
    public void apply()
    {
        if ( debugEnabled )
            log(1, 0,
                "XchTexture.doMapping() - entered" +     // NOI18N
                " convertElement=" + getNode() );         // NOI18N
        
        int endTime = 1;
        
        boolean success = doTimingMapping();
        
        if ( debugEnabled )
            log(1, 0,
                "XchTexture.doMapping() - exiting" +       // NOI18N
                " success=" + success );                   // NOI18N
    }
    
    
    /**
     * Returns true on both paths and discards createPar's result; without a Root ancestor nothing
     * at all is written, not even the descriptor par.
     */
    private boolean doTimingMapping()
    {
        if ( debugEnabled )
            log(1, 0,
                "XchTexture.doTimingMapping() - entered",   // NOI18N
                getNode().getElement() );                           // NOI18N
        
        // Only convert when there is a Root ancestor
        if ( treeTexture.hasRootAncestor() )
        {
            // Create a "par" element for the <texture> <insert> entity
            createPar();  
        
            if ( debugEnabled )
                log(1, 0,
                    "XchTexture.doTimingMapping() - exiting success=true" ); // NOI18N
            return true;
        }
        
        if ( debugEnabled )
            log(1, 0,
                "XchTexture.doTimingMapping() - exiting success=true" );   // NOI18N
        
        return true;
    }
    
    
    public void init(XmtoToXmtaConverter converter, XmtoNode element)
		throws Exception {
		super.init(converter, element);
        // A mismatched node type ends init with an empty-message Exception after super.init has
        // already bound the base class.
        if ( element instanceof TextureElement) 
        {
            treeTexture = (TextureElement) element;
            if ( debugEnabled )
                log(1, 0,
                    "XchTexture.init() - treeTexture_=" + treeTexture ); // NOI18N
        }
        else 
        {  // unexpected
            if ( debugEnabled )
                log(1, 0,
                    "XchTexture.init() - element=" + element +
					" is not an instance of texture" );          // NOI18N
            throw new Exception("");  // NOI18N    
        }
        
    }
 
    
    /**
     * Loaded once at class initialisation for the default locale; a missing bundle or key throws
     * MissingResourceException.
     */
    private static ResourceBundle textureResources =
        ResourceBundle.getBundle("xmto2xmta.resources.XchTextureRes",  // NOI18N
								 Locale.getDefault());
}
