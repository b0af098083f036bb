/*
 * Emits, for a media element of the source tree, a par element carrying an object descriptor
 * update that describes one elementary stream: its ids, decoder settings, sync-layer settings and
 * source URL. Subclasses call init first to bind the tree element, then createPar, which fixes the
 * start time at zero and passes the element's object descriptor and stream ids to
 * writeDescriptors. Decoder details come from getDecoderInfo, which builds a
 * MediaObjectInformation once and reuses it, so subclasses such as TextureConverter see the same
 * object when choosing their own output. Both ids are registered in the tree's shared name map.
 */
package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ExternalElementConverter extends AbstractMapper
{
    static private boolean debugEnabled = false;
    
    // Set by the init method
    private ElementBase treeExternalElement;
    
    /**
     * Filled lazily by getDecoderInfo; stays null until the first call.
     */
    private MediaObjectInformation decoderInfo;
    

    
    /**
     * Always returns what writeDescriptors returns, which as shown is true.
     */
    public boolean createPar()
    {
        String odId = treeExternalElement.getObjectDescriptorId();
        String esId = treeExternalElement.getEsId();
        TimeValue timeVal = new TimeValue(0);  // 0 offset
        
        return writeDescriptors(timeVal, odId, esId);
    }
    
    
    
    
    private boolean writeDescriptors(TimeValue timeValue, String odId, String esId)
    {
        Document document = treeExternalElement.getDocument();
        Hashtable definitionMap = treeExternalElement.getNameMap();
        
        Element parNode = document.createElement("par");  // NOI18N
         
        // Only a time value of type 1 and value zero takes this branch; besides writing begin, it
        // logs a level-2 message built from resource key b and the element's tag, e.g. a node
        // named img with id t1 gives <img id="t1">. Any other value just formats its own offset
        // into begin.
        if ( timeValue.getType() == 1 && timeValue.getValue() == 0L )
        {
        
            parNode.setAttribute("begin", TimeFormat.format(0L));
            
            Format msgFmt = new MessageFormat(
					 externalResources.getString("b") );  
            StringBuffer paramBuf1 = new StringBuffer();
            paramBuf1.append("<").append(                      // NOI18N
                treeExternalElement.getElement().getNodeName() );
            String typeStr = treeExternalElement.getElementId();
            // The id part is included only when the element has a non-empty id.
            if ( (typeStr != null) &&
                 !typeStr.equals("") )  {                       // NOI18N
                paramBuf1.append(" ").                          // NOI18N
                    append("id").                               // NOI18N
                    append("=\"").                              // NOI18N
                    append(typeStr).
                    append("\"");
            }
            paramBuf1.append(">");                             // NOI18N
            Object messageArgs[] = { paramBuf1 };
            log(2, 0,
                msgFmt.format(messageArgs),
                treeExternalElement.getElement() );
        }
        else
        {
            long offset = timeValue.getValue();
            parNode.setAttribute("begin", TimeFormat.format(offset));
        }
         
        // The par is registered as a trailing node of the tree element before its subtree is
        // filled in below.
        treeExternalElement.addLastNode( parNode );
    
        
        // create a trailing node on which to place the object descriptor element
        Element odUpdateNode = document.createElement("ObjectDescriptorUpdate");  // NOI18N
        parNode.appendChild(odUpdateNode);
        Element odNode = document.createElement("OD");  // NOI18N
        odUpdateNode.appendChild(odNode);

        // add an objectDescriptor node
        Element objectDescriptorElement = document.createElement("ObjectDescriptor");  // NOI18N
        objectDescriptorElement.setAttribute("objectDescriptorID", odId);  // NOI18N
        // Registers the descriptor under its id; if odId equals esId, the ES_Descriptor put
        // further down replaces this entry.
        definitionMap.put( odId, objectDescriptorElement );
        odNode.appendChild(objectDescriptorElement);

        // add the esDescr node
        Element decoderConfigDescriptorElement;
        Element descrNode = document.createElement("Descr");  // NOI18N
        objectDescriptorElement.appendChild(descrNode);
        Element esDescrNode = document.createElement("esDescr");  // NOI18N
        descrNode.appendChild(esDescrNode);
        {
            Element esDescriptorElement = document.createElement("ES_Descriptor");  // NOI18N
            esDescriptorElement.setAttribute("ES_ID", esId);  // NOI18N
            definitionMap.put( esId, esDescriptorElement );
            esDescrNode.appendChild(esDescriptorElement);

            // add the decConfigDescr 
            Element decoderConfigDescrNode = document.createElement("decConfigDescr");  // NOI18N
            esDescriptorElement.appendChild(decoderConfigDescrNode);
            
            decoderConfigDescriptorElement = document.createElement("DecoderConfigDescriptor");  // NOI18N
            decoderConfigDescriptorElement.setAttribute("bufferSizeDB", "auto");  // NOI18N
            // Local variable that shadows the field; the getter builds and caches the field on
            // first use.
            MediaObjectInformation decoderInfo = getDecoderInfo();
            // Both decoder attributes are written as decimal integers taken from the decoder
            // information, while the buffer size and the decoder-specific info are left as auto.
            decoderConfigDescriptorElement.setAttribute("objectTypeIndication", Integer.toString(decoderInfo.getObjectTypeIndication()));
            decoderConfigDescriptorElement.setAttribute("streamType", Integer.toString(decoderInfo.getStreamType()));
            decoderConfigDescrNode.appendChild(decoderConfigDescriptorElement);
            
            Element decSpecificInfoNode = document.createElement("decSpecificInfo");  // NOI18N
            decoderConfigDescriptorElement.appendChild(decSpecificInfoNode);
            
            Element decoderSpecificInfoElement = document.createElement("DecoderSpecificInfo");  // NOI18N
            decoderSpecificInfoElement.setAttribute("type", "auto");  // NOI18N
            decSpecificInfoNode.appendChild(decoderSpecificInfoElement);
            
            // add the slConfigDescr node
            Element slConfigDescrNode = document.createElement("slConfigDescr");  // NOI18N
            esDescriptorElement.appendChild(slConfigDescrNode);
            Element slConfigDescriptorElement = document.createElement("SLConfigDescriptor");  // NOI18N
            slConfigDescrNode.appendChild(slConfigDescriptorElement);
            
            // The sync-layer settings are fixed: access-unit start flags on, timestamp resolution
            // and timestamp length auto.
            Element customElement = document.createElement("custom");  // NOI18N
            customElement.setAttribute("useAccessUnitStartFlag", "true");  // NOI18N
            customElement.setAttribute("timeStampResolution", "auto");  // NOI18N
            customElement.setAttribute("timeStampLength", "auto");  // NOI18N
            slConfigDescriptorElement.appendChild(customElement);
            
            Element streamSourceElement = document.createElement("StreamSource");  // NOI18N
            String streamsource = "";
            String sourceUrl = treeExternalElement.getSourceUrl();
            // The converter's description is prefixed only when a source URL is present, then
            // every backslash becomes a forward slash; for example, a description base\ and a URL
            // clips\a.mp4 give base/clips/a.mp4.
            if ( !StringUtil.isEmpty(sourceUrl))
                streamsource += treeExternalElement.getConverter().getDescription();
            streamsource += sourceUrl;
            
            streamsource = streamsource.replace('\\', '/');  // NOI18N
            streamSourceElement.setAttribute("url",streamsource);  // NOI18N
            esDescriptorElement.appendChild(streamSourceElement);
        }
		// No path in this method returns false.
		return true;
    }
    
    
    public MediaObjectInformation getDecoderInfo()
    {
        // Built once from the tree element's decoder source; later calls return the cached object,
        // so init must have run before the first call.
        if ( decoderInfo == null )
            decoderInfo = new MediaObjectInformation(treeExternalElement.getDecoderSource());
        return decoderInfo;
    }
    
    
    
    public void init(XmtoToXmtaConverter converter, XmtoNode element)
		throws Exception {
		super.init(converter, element);
		
        // On a node that is not an ElementBase, the method throws an Exception with an empty
        // message after super.init has already run, and the field stays unset.
        if ( element instanceof ElementBase) {
            treeExternalElement = (ElementBase) element;
            if ( debugEnabled )
                log(1, 0,
                    "XchXmediaChildrenExternalElement.init() - treeXmediaChildExtElement_=" + treeExternalElement );
        }
        else {  // unexpected
            if ( debugEnabled )
                log(1, 0,
                    "XchXmediaChildrenExternalElement.init() - element=" + element +
					" is not an instance of XmediaChildrenExternalElement" );
            throw new Exception("");  // NOI18N    
        }
    }
 
    
    /**
     * Loaded once when the class initialises, for the default locale at that moment; getBundle
     * throws MissingResourceException if the bundle cannot be found, and getString does the same
     * for a missing key.
     */
    private static ResourceBundle externalResources =
        ResourceBundle.getBundle("xmto2xmta.resources.ExternalElementRes",  // NOI18N
                                        Locale.getDefault());
}
