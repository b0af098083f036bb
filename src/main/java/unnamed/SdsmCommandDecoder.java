/*
 * Decodes a binary scene-command stream into DOM elements. The constructor reads bit widths and
 * feature switches from a bifsConfig child of the document root. decodeStream then walks a byte
 * range command by command through decodeCommand, which uses two 2-bit codes to choose one private
 * decoder per command kind. Every decoder pulls bits through readBits, which moves the shared
 * cursor in currentByte, bytePosition and bitPosition, so each decoder must consume exactly the
 * bits its command holds or every later command is misread. Node bodies go to a BinaryNodeDecoder
 * built around this object, and node IDs map to types through the nodeIds, nodeTypes and
 * nodeVersions tables. Decoders build output only when given a non-null parent element, which lets
 * decodeStream run a silent first pass and then a second pass that writes commandFrame elements.
 */
package unnamed;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance holds a single read cursor and the node tables, so it decodes one stream at a time;
 * decodeStream resets the cursor but never the tables.
 */
public class SdsmCommandDecoder {
    /**
     * Width of every node ID read from the stream, replaced from bifsConfig and forced back to 10
     * if configured below 1; it also sizes the node tables, so 10 bits gives 1024 entries.
     */
    private int nodeIdBits = 10;
    /**
     * Width of route IDs in the Insert, Delete and Replace Route commands.
     */
    private int routeIdBits = 10;
    /**
     * Stays 0 unless the V2 configuration is enabled; it then sizes the route table as 1 <<
     * protoIdBits.
     */
    private int protoIdBits = 0;

    private boolean commandStream = false;
    private boolean useBIFSv2Config = false;
    private boolean use3DMeshCoding = false;
    private boolean usePredictiveMFField = false;
    /**
     * Set by each Replace Scene command from bit 1 of its ReplaceID byte and read by
     * decodeInsertRoute, so it carries over to every later command in the stream.
     */
    private boolean useNames = false;

    /**
     * Source bytes and the exclusive end index of the range being decoded, both set by
     * decodeStream.
     */
    private byte[] data;
    private int dataEnd = 0;
    /**
     * Read cursor: currentByte holds the byte at bytePosition, and bitPosition is the next bit to
     * take from it, counting from 7 (most significant) down to 0; -1 means the byte is used up and
     * the next read loads the following byte.
     */
    public int currentByte = 0;
    public int bytePosition = 0;
    public int bitPosition = 0;
    
    /**
     * Target DOM for every element created here; the node decoder is given the same document.
     */
    private Document document;

    
    /**
     * Node table where entry i maps nodeIds[i] to a type and version; lookups scan only the first
     * nodeCount entries and stop at the first match, so a duplicated ID resolves to its earliest
     * entry.
     */
    public int        nodeCount        = 0;
    public int        nodeCapacity     = 0;
    public int[]      nodeIds;
    public int[]      nodeTypes;
    public int[]      nodeVersions;
    
    /**
     * Route table, allocated only under the V2 configuration.
     */
    public int        routeCount    = 0;
    public int        routeCapacity = 0;
    public int[]      routeIds;
    
    /**
     * Decodes node and field bodies; it is built with a back reference to this decoder and
     * configured by the constructor.
     */
    private BinaryNodeDecoder nodeDecoder = null;

    
    
    /**
     * Configuration is read once here, so the bit widths stay fixed for the life of this instance;
     * with no bifsConfig child all the defaults remain.
     */
    public SdsmCommandDecoder(Document document) {
        
        nodeDecoder = new BinaryNodeDecoder(this);
	this.document = document;
        nodeDecoder.setDocument(this.document);

        Element docElt = this.document.getDocumentElement();	

	// Only direct element children of the root are examined; if several are named bifsConfig, each
	// overwrites the settings of the one before it.
	NodeList nl = docElt.getChildNodes();
        for (int iNode = 0; iNode < nl.getLength(); iNode++) {
            if (nl.item(iNode).getNodeType() == Node.ELEMENT_NODE) {
                if (nl.item(iNode).getNodeName().equals("bifsConfig")) {
		    // The cast requires the Xerces DOM implementation; any other element class raises
		    // ClassCastException here.
		    ElementImpl eltBifsConfig = (ElementImpl) nl.item(iNode);
                    String eltx;
		    
                    // A missing or non-numeric nodeIdBits or routeIdBits value makes new Integer
                    // throw NumberFormatException out of the constructor.
                    eltx = eltBifsConfig.getAttribute("nodeIdBits");
                    nodeIdBits = (new Integer(eltx)).intValue();
                    
                    eltx = eltBifsConfig.getAttribute("routeIdBits");
                    routeIdBits = (new Integer(eltx)).intValue();
                    
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // value, including an absent attribute, gives false.
                    commandStream = Boolean.valueOf(eltBifsConfig.getAttribute("commandStream")).booleanValue();

		    // Using BIFS_V2 Configuration?
		    eltx = eltBifsConfig.getAttribute("useBIFSv2Config");
		    if ((null == eltx) || (0 >= eltx.length())) {
			useBIFSv2Config = false;	
		    } else {
			useBIFSv2Config = Boolean.valueOf(eltx).booleanValue();
		    }

		    // In V1 mode the V2-only switches are forced off regardless of their attributes, so
		    // protoIdBits stays 0 and no route table is built below.
		    if (false == useBIFSv2Config) {
			// BIFS V1 size configuration
			protoIdBits = 0;
			use3DMeshCoding = false;
			usePredictiveMFField = false;
		    } else {
			// BIFS V2 size configuration
		        use3DMeshCoding = Boolean.valueOf(eltBifsConfig.getAttribute("use3DMeshCoding")).booleanValue();
		        usePredictiveMFField = Boolean.valueOf(eltBifsConfig.getAttribute("usePredictiveMFField")).booleanValue();
			
		        eltx = eltBifsConfig.getAttribute("protoIdBits");
		        protoIdBits = (new Integer(eltx)).intValue();
		    }
		}
	    }
	}

	// Initializing nodes 
	if (1 > nodeIdBits) {
	    // A width below 1 falls back to the default 10, which gives 1 << 10 = 1024 table slots.
	    nodeIdBits = 10;
	}
	// nodeCapacity starts at 0, so in the constructor this always allocates the three node arrays
	// and resets nodeCount.
	if (nodeCapacity < (1<<nodeIdBits)) {
	    nodeCapacity = (1<<nodeIdBits);
	    nodeIds = new int[nodeCapacity];
	    nodeTypes = new int[nodeCapacity];
	    nodeVersions = new int[nodeCapacity];
	    nodeCount = 0;
	}
	
	// Initializing routes
	if (true == useBIFSv2Config) {
		// The route table size follows protoIdBits rather than routeIdBits; with protoIdBits 0 it
		// holds a single entry.
		if (routeCapacity < (1<<protoIdBits)) {
			routeCapacity = (1<<protoIdBits);
			routeIds = new int[routeCapacity];
			routeCount = 0;
		}
	    // V2 passes all widths and switches to the node decoder, while V1 passes only the node ID
	    // width.
	    nodeDecoder.configure(nodeIdBits,protoIdBits,use3DMeshCoding,usePredictiveMFField);	    
	}
	else {
	     nodeDecoder.setNodeIdBits(nodeIdBits);
	}
    }

    
    /**
     * Decode a Field Replacement Command.
     */
    private int decodeReplaceField(Element elt) {
	int result = 0;
	Element frcElt = null;
	// With a null parent (the silent pass) no element is built, but the same bits are still read
	// below, so the cursor stays in step with the output pass.
	if (null != elt) {
	    frcElt = this.document.createElement("ReplaceField");
	}
	if (null != frcElt) {
	    elt.appendChild(frcElt);
	}
        
        //BIFS->Command->Field Replacement frcNodeId
        int frcNodeId = readBits(nodeIdBits);
        if (null != frcElt) {
	    frcElt.setAttribute("nodeId", String.valueOf(frcNodeId));
	}

	// Find Node Type for node ID
	int inNodeType = -1;
	// Resolve the target node's type from the node table; an ID with no entry ends the command
	// with 1 after only the ID bits were consumed.
	int inNodeVersion = -1;
	for (int i = 0; i < nodeCount; i++) {
	    if (nodeIds[i] == frcNodeId) {
		inNodeType = nodeTypes[i];
		inNodeVersion = nodeVersions[i];
		break;
	    }
	}

	if (inNodeType < 0) {
	    System.out.println(
	      "Error: Undefined node ID " + frcNodeId +  
	      " for Field Replacement command.");
	    return 1;
	}
	
	// BIFS->Command->Field replacement->inField
	int fieldIndex = 0;
        // The field index is read in as many bits as TreeCodec.slotLevel gives for this type with
        // argument 1; a width of 0 reads nothing and keeps index 0, and a -1 from readBits means
        // the data ran out.
        int indexBits = TreeCodec.slotLevel(inNodeType,1);
	if (indexBits > 0) {
            fieldIndex = readBits(indexBits);
            if (fieldIndex < 0) {
	        return 1;
	    }
	}
        //BIFS->Command->Field Replacement field
	int numBitsInField = TreeCodec.levelWidthAt(inNodeType,fieldIndex,1);
        // The inField attribute records the value TreeCodec.levelWidthAt returns for the index,
        // not the raw index, and that same value is handed to decodeField.
        if (null != frcElt) {
	    frcElt.setAttribute("inField", String.valueOf(numBitsInField));
	}

	//BIFS->Command->Field Replacement replacement field
	//now decode the element
	int sfalt = 0;
	// The two calls differ only in the fourth argument, which is true exactly when an element
	// exists; the result of decodeField becomes the command result.
	if (frcElt == null) {
	    sfalt = nodeDecoder.decodeField(
		      frcElt, inNodeType, numBitsInField, false, true, false);
	} else {
	    sfalt = nodeDecoder.decodeField(
		      frcElt, inNodeType, numBitsInField, true, true, false);
	}

	return sfalt;
    }

    /**
     * Decode a Delete Indexed Value Command.
     */
    private int decodeDeleteIndexedValue(Element elt) {
	int result = 0;
	Element divcElt = null;
	if (null != elt) {
	    divcElt = this.document.createElement("DeleteIndexedValue");
	}
	if (null != divcElt) {
	    elt.appendChild(divcElt);
	}

	//BIFS->Command->Indexed value deletion nodeId
        int divcNodeId = (int) readBits(nodeIdBits);
        if (null != divcElt) {
	    divcElt.setAttribute("nodeId", String.valueOf(divcNodeId));
	}

	//BIFS->Command->Indexed value deletion type
	// Find Node Type for node ID
	int inNodeType = -1;
	int inNodeVersion = -1;
	for (int i = 0; i < nodeCount; i++) {
	    if (nodeIds[i] == divcNodeId) {
		inNodeType = nodeTypes[i];
		inNodeVersion = nodeVersions[i];
		break;
	    }
	}

	if (inNodeType < 0) {
	    System.out.println(
	     "Error: Undefined node ID " + divcNodeId +  
	     " for Indexed Value Deletion command."
	    );
	    return 1;
	}
	
	int iInField = 0;
        int indexBits = TreeCodec.slotLevel(inNodeType,1);
	if (indexBits > 0) {
            iInField = readBits(indexBits);
            if (iInField < 0) {
	        return 1;
	    }
	}
	int inField = TreeCodec.levelWidthAt(inNodeType,iInField,1);

	//BIFS->Command->Indexed value deletion position
        int position = (int) readBits(2);
	// Position is a 2-bit code; only code 0 is followed by an explicit index.
	if (null != divcElt) {
	    divcElt.setAttribute("inField", String.valueOf(inField));
	    divcElt.setAttribute(
                "deletionPosition", String.valueOf(position)
            );
	}
	// For example, code 0 followed by the 16 bits 0000000000000101 records position 5, while code
	// 2 reads nothing more.
	if (position == 0) {
	    int deletionIndex = (int) readBits(16);
	    if (null != divcElt) {
		divcElt.setAttribute("position", String.valueOf(deletionIndex));
	    }
	}

	// Returns 0 whenever the node was known and the field index read succeeded; no value bits
	// follow a deletion.
	return result;
    }

    /**
     * Decode an Insert Indexed Value Command.
     */
    private int decodeInsertIndexedValue(Element elt) {
	int result = 0;
	Element iivcElt = null;
	if (null != elt) {
	    iivcElt = this.document.createElement("InsertIndexedValue");
	}
	if (null != iivcElt) {
	    elt.appendChild(iivcElt);
	}

	//BIFS->Command->Indexed value Insertion nodeId
        int iivcNodeId = (int) readBits(nodeIdBits);
        if (null != iivcElt) {
	    iivcElt.setAttribute("nodeId", String.valueOf(iivcNodeId));
	}
	
	//BIFS->Command->Indexed value insertion type
	// Find Node Type for node ID
	int inNodeType = -1;
	int inNodeVersion = -1;
	for (int i = 0; i < nodeCount; i++) {
	    if (nodeIds[i] == iivcNodeId) {
		inNodeType = nodeTypes[i];
		inNodeVersion = nodeVersions[i];
		break;
	    }
	}

	if (inNodeType < 0) {
	    System.out.println(
	      "Error: Undefined node ID " + iivcNodeId +  
	      " for Indexed Value Insertion command."
	    );
	    return 1;
	}
	
	// BIFS->Command->Indexed value Insertion->inField
	int fieldIndex = 0;
        int indexBits = TreeCodec.slotLevel(inNodeType,1);
	if (indexBits > 0) {
            fieldIndex = readBits(indexBits);
            if (fieldIndex < 0) {
	        return 1;
	    }
	}
	int numBitsInField = TreeCodec.levelWidthAt(inNodeType,fieldIndex,1);
        if (null != iivcElt) {
	    iivcElt.setAttribute("inField", String.valueOf(numBitsInField));
	}

	//BIFS->Command->Indexed value insertion position
        int position = (int) readBits(2);
	if (null != iivcElt) {
	    iivcElt.setAttribute(
                "insertionPosition", String.valueOf(position)
	    );
	}
	// Unlike deletion, the value to insert follows the position bits, so decodeField must run
	// after them to start reading at the right bit.
	if (position == 0) {
	    int insertPosition = (int) readBits(16);
	    if (null != iivcElt) {
		iivcElt.setAttribute("position", String.valueOf(insertPosition));
	    }
	}

	//BIFS->Command->element field insertion
	//now decode the element
	int sfalt = 0;
	// The last argument is true here and in indexed replacement but false for whole-field
	// replacement.
	if (iivcElt == null) {
	    sfalt = nodeDecoder.decodeField(
                iivcElt, inNodeType, numBitsInField, false, true, true
            );
	} else {
	    sfalt = nodeDecoder.decodeField(
                iivcElt, inNodeType, numBitsInField, true, true, true
            );
	}

	return sfalt;
    }

    /**
     * Decode an Replace Indexed Value Command.
     */
    private int decodeReplaceIndexedValue(Element elt) {
	int result = 0;
	Element rivcElt = null;
	if (null != elt) {
	    rivcElt = this.document.createElement("ReplaceIndexedValue");
	}
	if (null != rivcElt) {
	    elt.appendChild(rivcElt);
	}

	//BIFS->Command->Indexed value Replacement nodeId
        int rivcNodeId = (int) readBits(nodeIdBits);
        if (null != rivcElt) {
	    rivcElt.setAttribute("nodeId", String.valueOf(rivcNodeId));
	}
	
	//BIFS->Command->Indexed value Replacement type
	// Find Node Type for node ID
	int inNodeType = -1;
	int inNodeVersion = -1;
	for (int i = 0; i < nodeCount; i++) {
	    if (nodeIds[i] == rivcNodeId) {
		inNodeType = nodeTypes[i];
		inNodeVersion = nodeVersions[i];
		break;
	    }
	}

	if (inNodeType < 0) {
	    System.out.println(
	      "Error: Undefined node ID " + rivcNodeId +  
	      " for Indexed Value Replacement command."
	    );
	    return 1;
	}
	
	int iInField = 0;
        int indexBits = TreeCodec.slotLevel(inNodeType,1);
	if (indexBits > 0) {
            iInField = readBits(indexBits);
            if (iInField < 0) {
	        return 1;
	    }
	}
	int inField = TreeCodec.levelWidthAt(inNodeType,iInField,1);

	//BIFS->Command->Indexed value replacement position
        int position = (int) readBits(2);
	// The attribute order differs from insertion, but the bit order is the same: node ID, field
	// index, 2-bit position, optional 16-bit index, then the value.
	if (null != rivcElt) {
	    rivcElt.setAttribute("inField", String.valueOf(inField));
	    rivcElt.setAttribute(
                "replacementPosition", String.valueOf(position)
            );
	}

	//BIFS->Command->available ONLY for position = 0
	if (position == 0) {
	    int replacementIndex = (int) readBits(16);
	    if (null != rivcElt) {
		rivcElt.setAttribute("position", String.valueOf(replacementIndex));
	    }
	}

	//BIFS->Command->element field replacement
	return nodeDecoder.decodeField(
            rivcElt, inNodeType, inField, null != rivcElt, true, true
        );
    }

    /**
     * Decode a Delete Node Command.
     */
    private int decodeDeleteNode(Element elt) {
	int result = 0;
	Element dnElt = null;
	if (null != elt) {
	    dnElt = this.document.createElement("DeleteNode");
	}
	if (null != dnElt) {
	    elt.appendChild(dnElt);
	}

	//BIFS->Command->Node Deletion nodeId
        int dnNodeId = (int) readBits(nodeIdBits);
        if (null != dnElt) {
	    dnElt.setAttribute("nodeId", String.valueOf(dnNodeId));
	}

	// Only the node ID is read and the node table is left as it is, so this command always returns
	// 0, even for an unknown ID.
	return result;
    }

    /**
     * Decode an Insert Node Command.
     */
    private int decodeInsertNode(Element elt) {
	int result = 0;
	Element inElt = null;
	if (null != elt) {
	    inElt = this.document.createElement("InsertNode");
	}
	if (null != inElt) {
	    elt.appendChild(inElt);
	}

	//BIFS->Command->Node Insertion parentId
        int parentId = (int) readBits(nodeIdBits);
        // The parent ID, the 2-bit position and, for code 0, an 8-bit index are all read before
        // the parent is checked, so an unknown parent fails after consuming them.
        int position = (int) readBits(2);
	if (null != inElt) {
	    inElt.setAttribute("parentId", String.valueOf(parentId));
	    inElt.setAttribute("insertionPosition", String.valueOf(position));
	}

	if (position == 0) {
	    int indexInParentNode = (int) readBits(8);
	    if (null != inElt) {
		inElt.setAttribute("position", String.valueOf(indexInParentNode));
	    }
	}

	// Find Node Type for Parent Node ID
	int parentNodeType = -1;
	int parentNodeVersion = -1;
	for (int i = 0; i < nodeCount; i++) {
	    if (nodeIds[i] == parentId) {
		parentNodeType = nodeTypes[i];
		parentNodeVersion  = nodeVersions[i];
		break;
	    }
	}
	if (parentNodeType < 0) {
	    System.out.println(
	      "Error: Undefined node ID " + parentId +  
	      " for Node Insertion command."
	    );
	    return 1;
	}

	// Scans the parent's field numbers 0 up to maxLevelBits - 1 by name for the first field called
	// children; a parent type without one rejects the command.
	int nodeFields = TreeCodec.maxLevelBits(parentNodeType);
	int fieldIndex = -1;
	for (int i = 0; i < nodeFields; i++) {
	     String fldname = BifsFieldNames.fieldName(parentNodeType,i);
	     if (fldname.equals("children")) {
		 fieldIndex = i;
		 break;
	     }
	}
	if (fieldIndex < 0) {
	    System.out.println(
	      "Error: No children field for nodeId " + parentId +  
	      " for Insert Node command."
	    );
	    return 1;
	}
	
	// The TreeCodec.levelOffset value of the children field becomes the context that selects
	// node-type widths and is handed to decodeNode.
	int inFieldNumBits = TreeCodec.levelOffset(parentNodeType,fieldIndex);
	// One flag bit chooses between a reference to an existing node (1) and an inline node
	// definition (0).
	boolean nodeReference = 1 == readBits(1) ? true : false;
	if (nodeReference) {
	    // Node Reference
	    int nodeRef = (int) readBits(nodeIdBits);
	    // A reference only names the node: an element named after the referenced node's type is
	    // added with a nodeRef attribute and no further bits are read, while an unknown reference
	    // adds an unknownNode element and fails.
	    int ifeRefNodeType = -1;
	    int ifeRefNodeVersion = -1;
	    for (int i = 0; i < nodeCount; i++) {
		if (nodeIds[i] == nodeRef) {
		    ifeRefNodeType = nodeTypes[i];
		    ifeRefNodeVersion  = nodeVersions[i];
		    break;
		}
	    }
	    if (ifeRefNodeType < 0) {
		if (null != inElt) {
		    Element tElt = this.document.createElement("unknownNode");
		    inElt.appendChild(tElt);
		    tElt.setAttribute("nodeRef", String.valueOf(nodeRef));
		}
		System.out.println(
		  "Error: Invalid node reference " + nodeRef + 
		  " for Insert Node command."
		);
		return 1;
	    } else {
		if (null != inElt) {
		    String nodeName = BifsFieldNames.nodeName(ifeRefNodeType);
		    Element tElt = this.document.createElement(nodeName);
		    inElt.appendChild(tElt);
		    tElt.setAttribute("nodeRef", String.valueOf(nodeRef));
		}
		return result;
	    }
	} else {
	    int nodeVersion = 0;
	    int nodeType = 0;
            boolean nodeTypeFound = false;
	    // Node types escape through versions: from version 1 up, TreeCodec.slotValue gives the
	    // type width for that version and context, and a read of 0 moves on to the next version.
	    // For example, a 5-bit read of 0 at version 1 followed by a read of 3 at version 2 ends
	    // with version 2 and type 3. A version whose width is 0 reads nothing and is skipped, and
	    // passing TreeCodec.maxDepth fails the command.
	    int maxNodeVersion = TreeCodec.maxDepth();
	    // a node type of 0 escapes to the next node version
	    while (!nodeTypeFound) {
		nodeVersion++;
		if (nodeVersion > maxNodeVersion) {
		    System.out.println(
		      "Error: Invalid node version " + nodeVersion +
                      " for Insert Node command."
		    );
		    return 1;
		}
                int typeBits = TreeCodec.slotValue(nodeVersion, inFieldNumBits);
                if (typeBits > 0) {
                    nodeType = (int) readBits(typeBits);
		    nodeTypeFound = (nodeType != 0);
		}
            }
                
	    int highNodeType = 0;
	    int effNodeType  = 0;
            
	    // levelIndex turns the version-local type into the type number used by the node decoder
	    // and the name tables.
	    effNodeType = TreeCodec.levelIndex(
               nodeVersion,inFieldNumBits,nodeType);
	    // Under 3D mesh coding, effective type 47 is refused with 1 before any of its body bits
	    // are read.
	    if (use3DMeshCoding && (effNodeType == 47)) {
		System.out.println(
		  "Warning: 3d mesh encoding not yet implemented.");
                return 1;
            }
	    // decodeNode reads the node body and writes it under inElt; in the silent pass inElt is
	    // null.
	    result = nodeDecoder.decodeNode(inElt, effNodeType, inFieldNumBits);
	    if (result != 0) {
		System.out.println(
		  "Error: Failure to decode BIFS node for Insert Node command.");
	        return result;
	    }
	}

	return result;
    }

    /**
     * Decode a Replace Node Command.
     */
    private int decodeReplaceNode(Element elt) {
	int result = 0;
	Element rnElt = null;
	if (null != elt) {
	    rnElt = this.document.createElement("ReplaceNode");
	}
	if (null != rnElt) {
	    elt.appendChild(rnElt);
	}

	//BIFS->Command->Node Replacement nodeId
        int rnNodeId = (int) readBits(nodeIdBits);
        // The replaced node's ID is recorded but not looked up, so an unknown ID does not stop
        // decoding.
        if (null != rnElt) {
	    rnElt.setAttribute("nodeId", String.valueOf(rnNodeId));
	}

	// With no parent to take a context from, the fixed context 30 is used for the type widths, for
	// levelIndex and for decodeNode alike.
	int fieldIndex = 30;
	//BIFS->Command->Node Replacement node reference
	boolean nodeReference = 1 == readBits(1) ? true : false;
        
	//BIFS->Command->Node Replacement ( reference = 1 )
	if (nodeReference) {
	    // Same reference handling as in Insert Node, except that an unknown reference fails
	    // without printing a message.
	    int nodeRef = readBits(nodeIdBits);
            // Find node id for reference
            int rnRefNodeType = -1;
            int rnRefNodeVersion  = -1;
            for (int i = 0; i < nodeCount; i++) {
               if (nodeIds[i] == nodeRef) {
                   rnRefNodeType = nodeTypes[i];
                   rnRefNodeVersion  = nodeVersions[i];
                   break;
               }
            }
            if (rnRefNodeType < 0) {
                if (null != rnElt) {
                    Element tElt = this.document.createElement("unknownNode");
                    rnElt.appendChild(tElt);
                    tElt.setAttribute("nodeRef", String.valueOf(nodeRef));
                }
                return 1;
            } else {
                if (null != rnElt) {
                    String nodeName = BifsFieldNames.nodeName(rnRefNodeType);
                    Element tElt = this.document.createElement(nodeName);
                    rnElt.appendChild(tElt);
                    tElt.setAttribute("nodeRef", String.valueOf(nodeRef));
	        }
                return result;
            }
	} else {
	    //BIFS->Command->Node Replacement ( reference = 0 )
	    int nodeVersion = 0;
            boolean nodeTypeFound = false;
	    // Same version escape loop as in decodeInsertNode, keyed on the fixed context.
	    int maxNodeVersion = TreeCodec.maxDepth();
            int nodeType = 0;
	    // a node type of 0 escapes to the next node version
	    while (!nodeTypeFound) {
		nodeVersion++;
		if (nodeVersion > maxNodeVersion) {
		    System.out.println(
		      "Error: Invalid node version " + nodeVersion + 
		      " for Replace Node command."
		    );
		    return 1;
		}
                int typeBits = TreeCodec.slotValue(nodeVersion, fieldIndex);

                if (typeBits > 0) {
                    nodeType = (int) readBits(typeBits);
		    nodeTypeFound = (nodeType != 0);
	        }
            }
	    int effNodeType = TreeCodec.levelIndex(
		nodeVersion,fieldIndex,nodeType);
	    if (use3DMeshCoding && (effNodeType == 47)) {
		System.out.println(
		  "Warning: 3d mesh encoding not yet implemented.");
                return 1;
            }
	    result = nodeDecoder.decodeNode(rnElt, effNodeType,fieldIndex);
	    if (result != 0) {
		System.out.println(
		  "Error: Failure to decode BIFS node for Replace Node command.");
	        return result;
	    }
	}
	return result;
    }

    /**
     * Decode a PROTO definition. Not implemented; always fails.
     */
    private int decodeProto(Element elt) {
	int result = 0;
	System.out.println("Warning:  PROTO decoding not implemented.");
	return 1;
    }

    /**
     * Decode a Delete Route Command.
     */
    private int decodeDeleteRoute(Element elt) {
	int result = 0;
	Element drcElt = null;
	if (null != elt) {
	    drcElt = this.document.createElement("DeleteRoute");
	}
	if (null != drcElt) {
	    elt.appendChild(drcElt);
	}

	//BIFS->Command->deleteRoute routeId
        int routeId = (int) readBits(routeIdBits);
        if (null != drcElt) {
	    drcElt.setAttribute("routeId", String.valueOf(routeId));
	}

	// Only the route ID is read; nothing is looked up and the command always returns 0.
	return result;
    }

    /**
     * Decode a Route Insertion. Under a Routes element a Route element is
     *  created, otherwise an InsertRoute element.
     */
    private int decodeInsertRoute(Element elt) {
	int result = 0;
	Element irElt = null;
	if (null != elt) {
	    // The name check pairs this with decodeRoutes, which passes its own Routes element when it
	    // is called under a Replace Scene.
	    if (elt.getNodeName().equals("Routes")) {
		irElt = this.document.createElement("Route");
	    } else {
		irElt = this.document.createElement("InsertRoute");
	    }
	}
	if (null != irElt) {
	    elt.appendChild(irElt);
	}

	//BIFS->Command->insertRoute routeId
        boolean routeIDFlag = (1 == readBits(1)) ? true : false;
	// The route ID, and the name after it, are present only when this flag bit is 1.
	if (routeIDFlag) {
            int routeId = (int) readBits(routeIdBits);
	    if (null != irElt) {
		irElt.setAttribute("routeId", String.valueOf(routeId));
	    }
	    //a null terminated string (8 bit atoms)
	    //(only present if USENAME in scene is set)
	    if (useNames) {
		// Name characters are 8-bit codes read until a 0 byte, so 0x41, 0x42, 0x00 gives "AB"; a
		// -1 from running out of data also ends the loop.
		String name = "";
		int ca = (int) readBits(8);
		while(ca > 0) {
		    name = name+(char)ca;
		    ca = (int) readBits(8);
		}
		if (null != irElt) {
		    irElt.setAttribute("name", name);
		}
	    }
	}
	// Routes->route->inNodeId
	int inNodeId = (int) readBits(nodeIdBits);
        if (null != irElt) {
	    irElt.setAttribute("departureNode", String.valueOf(inNodeId));
	}

	//Routes->route->find type of inNodeId
	int inNodeType = -1;
	// The departure node must be known, and its field index width comes from slotLevel with
	// argument 2, while the arrival side below uses argument 1.
	int inNodeVersion = -1;
	for (int i = 0; i < nodeCount; i++) {
	    if (nodeIds[i] == inNodeId) {
		inNodeType = nodeTypes[i];
		inNodeVersion = nodeVersions[i];
		break;
	    }
	}
	if (inNodeType < 0) {
	    System.out.println(
	      "Error: Undefined departure node ID " + inNodeId +  
	      " for Route Insertion command."
	    );
	    return 1;
	}

	// Routes->route->inField
	int iInField = 0;
        int indexBits = TreeCodec.slotLevel(inNodeType,2);
	if (indexBits > 0) {
            iInField = readBits(indexBits);
            if (iInField < 0) {
	        return 1;
	    }
	}
	int inField = TreeCodec.levelWidthAt(inNodeType,iInField,2);

	//Routes->route->outNodeId
        int outNodeId = (int) readBits(nodeIdBits);
        // departureField is written only after the arrival ID has been read, so both attributes
        // are set together.
        if (null != irElt) {
	    irElt.setAttribute("departureField", String.valueOf(inField));
	    irElt.setAttribute("arrivalNode", String.valueOf(outNodeId));
	}
        
	//Routes->route->find type of outNodeId
	int outNodeType = -1;
	int outNodeVersion = -1;
        for (int i = 0; i < nodeCount; i++) {
	    if (nodeIds[i] == outNodeId) {
		outNodeType = nodeTypes[i];
		outNodeVersion = nodeVersions[i];
		break;
	    }
	}
	if (outNodeType < 0) {
	    System.out.println(
	      "Error: Undefined arrival node ID " + outNodeId +  
	      " for Route Insertion command."
	    );
	    return 1;
	}

	//Routes->route->outField
	int iOutField = 0;
        indexBits = TreeCodec.slotLevel(outNodeType,1);
	if (indexBits > 0) {
            iOutField = readBits(indexBits);
            if (iOutField < 0) {
	        return 1;
	    }
	}
	int outField = TreeCodec.levelWidthAt(outNodeType,iOutField,1);

        if (null != irElt) {
	    irElt.setAttribute("arrivalField", String.valueOf(outField));
	}

	// Returns 0 only when both endpoints are known node IDs.
	return result;
    }

    /**
     * Decode a Route Replacement.
     */
    private int decodeReplaceRoute(Element elt) {
	int result = 0;
	Element rrElt = null;
	if (null != elt) {
	    rrElt = this.document.createElement("ReplaceRoute");
	}
	if (null != rrElt) {
	    elt.appendChild(rrElt);
	}

	//BIFS->Command->replaceRoute routeId
        int routeId = (int) readBits(routeIdBits);
	// Routes->route->inNodeId
	int inNodeId = (int) readBits(nodeIdBits);
        // Unlike insertion there is no ID flag and no name: the route ID is always read, directly
        // followed by the departure node ID.
        if (null != rrElt) {
	    rrElt.setAttribute("routeId", String.valueOf(routeId));
	    rrElt.setAttribute("departureNode", String.valueOf(inNodeId));
	}

	//find type of depature node
	int inNodeType = -1;
	int inNodeVersion = -1;
	for (int i = 0; i < nodeCount; i++) {
	    if (nodeIds[i] == inNodeId) {
		inNodeType = nodeTypes[i];
		inNodeVersion = nodeVersions[i];
		break;
	    }
	}
	if (inNodeType < 0) {
	    System.out.println(
	      "Error: Undefined departure node ID " + inNodeId +  
	      " for Route Replacement command."
	    );
	    return 1;
	}

	// determine the number of bits in the inField
	int iInField = 0;
        // Field widths use the same arguments as insertion: 2 for the departure side and 1 for the
        // arrival side.
        int indexBits = TreeCodec.slotLevel(inNodeType,2);
	if (indexBits > 0) {
            iInField = readBits(indexBits);
            if (iInField < 0) {
	        return 1;
	    }
	}
	int inField = TreeCodec.levelWidthAt(inNodeType,iInField,2);

	int outNodeId = (int) readBits(nodeIdBits);
        if (null != rrElt) {
	    rrElt.setAttribute("departureField", String.valueOf(inField));
	    rrElt.setAttribute("arrivalNode", String.valueOf(outNodeId));
	}

	int outNodeType = -1;
	int outNodeVersion = -1;
        for (int i = 0; i < nodeCount; i++) {
	    if (nodeIds[i] == outNodeId) {
		outNodeType = nodeTypes[i];
		outNodeVersion = nodeVersions[i];
		break;
	    }
	}
	if (outNodeType < 0) {
	    System.out.println(
	      "Error: Undefined arrival node ID " + outNodeId +  
	      " for Route Replacement command."
	    );
	    return 1;
	}

	int iOutField = 0;
        indexBits = TreeCodec.slotLevel(outNodeType,1);
	if (indexBits > 0) {
            iOutField = readBits(indexBits);
            if (iOutField < 0) {
	        return 1;
	    }
	}
	int outField = TreeCodec.levelWidthAt(outNodeType,iOutField,1);

        if (null != rrElt) {
	    rrElt.setAttribute("arrivalField", String.valueOf(outField));
	}

	return result;
    }

    /** 
     * Decode a list of routes. Under a ReplaceScene element the routes are
     *  placed in a new Routes element.
     */
    private int decodeRoutes(Element elt) {
	int result = 0;
	Element routesElt = null;
	if (null != elt) {
	    // Only a ReplaceScene parent gets a new Routes child; any other parent, or null in the
	    // silent pass, receives the routes directly.
	    if (elt.getNodeName().equals("ReplaceScene")) {
		routesElt = this.document.createElement("Routes");
		elt.appendChild(routesElt);
	    } else {
		routesElt = elt;
	    }
	}

	//BIFS->Command->routeListFlag
        boolean routeListFlag = 1 == readBits(1) ? true : false;
	// Flag 0 selects the counted form and flag 1 the list form with continuation bits.
	if (!routeListFlag) {
	    // Counted form: 5 bits give the width of the count, then the count itself follows. For
	    // example, the 5-bit value 3 and then the 3-bit value 6 gives six routes; a width of 0
	    // makes readBits return -1, so no route is read.
	    int numOfRoutes = (int) readBits(5);
	    int routeListLength = (int) readBits(numOfRoutes);
	    for (int i = 0; i < routeListLength; i++) {
		result = decodeInsertRoute(routesElt);
		if (result != 0) {
		    System.out.println("Error decoding route " + i);
		    return result;
		}
	    }
	} else {
	    // List form: at least one route is read, and after each success a 1 bit asks for another
	    // while a 0 ends the list; a failing route stops the loop and its result is returned.
	    int i = 0;
	    boolean done = false;
	    while (!done) {
		result = decodeInsertRoute(routesElt);
		if (result != 0) {
		    System.out.println("Error decoding route " + i);
		    done = true;
		} else {
		    done = 1 == readBits(1) ? false : true;
		}
		i++;
	    }
	}

	return result;
    }

    /**
     * Decodes a single Sdsm command and appends its elements to the given
     *  element.
     */
    public int decodeCommand(Element elt) {
	int result = 0;
	//BIFS->Command 
	int command = (int) readBits(2);
	int command_type = -1;
	// Groups 0, 1 and 2 are insert, delete and replace, each with sub-codes 0 node, 1 field, 2
	// indexed value and 3 route; group 3 is Replace Scene and has no sub-code. Field insertion and
	// field deletion are rejected with 1.
	switch (command) {
  	  case 0:
	    //BIFS->command->insert data [sub-command]
	    switch (readBits(2)) {
	      case 0:
  	    	result = decodeInsertNode(elt);
	    	break;
	      case 1:
	    	System.out.print("Invalid Sdsm Command (Insert Field).");
	    	result = 1;
	    	break;
	      case 2:
  	    	result = decodeInsertIndexedValue(elt);
	    	break;
	      case 3:
  	    	result = decodeInsertRoute(elt);
	    	break;
	      // A 2-bit read returns -1 only when the data ran out; this inner default then leaves
	      // result 0 without building anything.
	      default:
	    	break;
	    }
	    break;
	  case 1: 
	      //BIFS->command->delete data [sub command]
	    switch (readBits(2)) {
	      case 0:
	    	result = decodeDeleteNode(elt);
	    	break;
	      case 1:
	    	System.out.print("Could not decode Sdsm Delete-Field command.");
	    	result = 1;
	    	break;
	      case 2:
	    	result = decodeDeleteIndexedValue(elt);
	    	break;
	      case 3:
	    	result = decodeDeleteRoute(elt);
	    	break;
	      default:
	    	break;
	    }
	    break;
	  case 2:
	    //BIFS->command->replace data [sub-command]
	    switch (readBits(2)) {
	      case 0:
	    	result = decodeReplaceNode(elt);
	    	break;
	      case 1:
	    	result = decodeReplaceField(elt);
	    	break;
	      case 2:
	    	result = decodeReplaceIndexedValue(elt);
	    	break;
	      case 3:
	    	result = decodeReplaceRoute(elt);
	    	break;
	      default:
	    	break;
	    }
	    break;
	  case 3:
	    // decode Scene replace
	    result = decodeReplaceScene(elt);
	    break;
	  // Reached when the command code read returned -1 at the end of the data.
	  default:
            System.out.println("Could not decode Sdsm Command");
	    result = 1;
	    break;
	}
	// Each failure is reported once more here, on top of any message from the command decoder.
	if (result != 0) {
            System.out.println("Warning: Error decoding Sdsm Commands");
	}
	return result;
    }
    
    /**
     * Decodes a Replace Scene Command. 
     */
    private int decodeReplaceScene(Element elt) {
	int result = 0;
	Element rsElt = null;
	if (null != elt) {
	    rsElt = this.document.createElement("ReplaceScene");
	}
	if (null != rsElt) {
	    elt.appendChild(rsElt);
	}

	//BIFS->Command->Scene Replacement ReplaceID
	int rsReplaceID = (int) readBits(8);

	//BIFS->Command->Scene Replacement namedNodeFlag
	boolean namedNodeFlag  = (rsReplaceID&1) != 0;

	//BIFS->Command->Scene Replacement Nodes are named
	boolean namedNodes = (rsReplaceID&2) != 0;
	// The names bit is stored on this decoder and passed to the node decoder, so it governs later
	// route names and node decoding until the next Replace Scene.
	useNames = namedNodes;
        nodeDecoder.setUseNames(useNames);
	if (null != rsElt) {
	    rsElt.setAttribute("USENAMES", String.valueOf(useNames));
	}

	int protoCount = 0;
	// Bit 0 announces a PROTO list, which is allowed only in the V2 configuration. For example,
	// ReplaceID 2 turns names on with no PROTOs, while 1 fails at once outside V2.
	if (namedNodeFlag) {
	    boolean nextPROTO = true;
	    if (!useBIFSv2Config) {
		System.out.println(
                     "Error: Cannot have PROTOs without BIFSV2Config.");
		return 1;
	    }
	    // Each PROTO gets its own element in the output pass, and a 1 bit after each one asks for
	    // another.
	    while (nextPROTO) {
	    	// PROTO nodes
		Element nelt = null;
        	if (null != rsElt) {
           	    nelt = this.document.createElement(
			"PROTO"
	    	    ); 
	    	    rsElt.appendChild(nelt);
		}
		protoCount++;

		// decodeProto reads no bits and returns 1, so a scene that announces PROTOs never gets
		// past its first PROTO.
		result = decodeProto(nelt);
		if (result != 0) {
		    return 1;
		}

		//BIFS->Command->another node tag
		nextPROTO = readBits(1) != 0;
	    }
	}
	
	// decode the scene
	int fieldIndex = 27;
	//BIFS->Command->Node Replacement node reference or type
	boolean nodeReference = 1 == readBits(1) ? true : false;
	// The scene root is either a node reference or an inline node decoded with the fixed context
	// 27, as in Replace Node; unlike there, a known reference carries on to the route flag.
	if (nodeReference) {
	    // Reference node
	    int nodeRef = (int) readBits(nodeIdBits);
	    // Find Node Type for reference
	    int sceneRefNodeType = -1;
	    int sceneRefNodeVersion  = -1;
	    for (int i = 0; i < nodeCount; i++) {
		if (nodeIds[i] == nodeRef) {
		    sceneRefNodeType = nodeTypes[i];
		    sceneRefNodeVersion  = nodeVersions[i];
		    break;
		}
	    }
	    if (sceneRefNodeType < 0) {
		if (null != rsElt) {
		    Element tElt = this.document.createElement("unknownNode");
	    	    rsElt.appendChild(tElt);
		    tElt.setAttribute("nodeRef", String.valueOf(nodeRef));
		}
		return 1;
	    } else {
		if (null != rsElt) {
		    String nodeName = BifsFieldNames.nodeName(sceneRefNodeType);
		    Element tElt = this.document.createElement(nodeName);
	    	    rsElt.appendChild(tElt);
		    tElt.setAttribute("nodeRef", String.valueOf(nodeRef));
		}
	    }
	} else {
	    // BIFS->Command->Node Replacement ( reference = 0 )
	    int nodeVersion = 0;
            boolean nodeTypeFound = false;
	    int nodeType = 0;
	    int maxNodeVersion = TreeCodec.maxDepth();
	    // a node type of 0 escapes to the next node version
	    while (!nodeTypeFound) {
		nodeVersion++;
		if (nodeVersion > maxNodeVersion) {
		    System.out.println(
		      "Error: Invalid node version " + nodeVersion +  
		      " for Replace Scene command."
		    );
		    return 1;
		}
                int typeBits = TreeCodec.slotValue(nodeVersion, fieldIndex);
                if (typeBits > 0) {
                    nodeType = (int) readBits(typeBits);
		    nodeTypeFound = (nodeType != 0);
                }
            }
	    int highNodeType = 0; //type within the node
	    int effNodeType  = 0;

	    effNodeType = TreeCodec.levelIndex(
		nodeVersion,fieldIndex,nodeType);
	    if (use3DMeshCoding && (effNodeType == 47)) {
		System.out.println(
		  "Warning: 3d mesh encoding not yet implemented.");
                return 1;
            }
	    result = nodeDecoder.decodeNode(rsElt, effNodeType, fieldIndex);
	    if (result != 0) {
		System.out.println(
		  "Error: Failure to decode BIFS node for Replace Scene command.");
	        return result;
	    }
	}

	//BIFS->Command->routeStreamFlag
	boolean routeStreamFlag = 1 == readBits(1) ? true : false;
	// A set route flag is followed by a route list; with the flag clear the scene ends here.
	if (routeStreamFlag) {
	    //extract the routes
	    result = decodeRoutes(rsElt);
	}

	return result;
    }

    /**
     * Extract the BIFS commands from the input stream and place them
     *  in the document object. A first pass decodes without output; a
     *  second pass writes commandFrame elements.
     */
    public int decodeStream(byte[] data, int offset, int len, double[] timings) {
        int result  = 0;

        this.data = data;
        this.bytePosition = offset;
	// dataEnd is clamped to the array length, so a len that runs past the end only shortens the
	// range.
	dataEnd = offset+len;
	if (dataEnd > this.data.length) {
	    dataEnd = this.data.length;
	}
	// The cursor starts on the first byte at bitPosition 7. The byte is stored signed here, which
	// readBits tolerates because it masks each extracted bit with 1.
	currentByte = this.data[offset];
	bitPosition = 7;

	Element rootElt = this.document.getDocumentElement();

	Element ef = null;

	boolean startFrame = false;

	int frameNumber = 0;
	// The frame start bit position, used for byte alignment and as the start state that the second
	// pass rewinds to.
	int startFrameBitPosition = bitPosition;
	int actualStartFrameBitPosition = bitPosition;
	int startPosition = bytePosition;
	// Pass 0 runs through the whole range without output; pass 1 repeats it from startPosition
	// with output on.
	int pass = 0;

	while ((bytePosition < dataEnd)) {
	    // A new frame begins after each frame end or failure.
	    if (startFrame == false) {
		if (pass == 0) {
		    ef = null;

		    nodeDecoder.setOutputEnabled(false);	
		} else {
		    ef = this.document.createElement("commandFrame");
		    // In pass 1 each frame is stamped with timings[frameNumber], so timings must hold at
		    // least one entry.
		    ef.setAttribute("time", String.valueOf(timings[frameNumber]));
		    rootElt.appendChild(ef);

		    nodeDecoder.setOutputEnabled(true);	
		}
		startFrame = true;
	    }
	    // In pass 0 ef is null, so the command decoders build nothing but read the same bits as in
	    // pass 1.
	    result = decodeCommand(ef);
	    if (result != 0) {
		startFrame = false;
		// A failure in pass 0 does not stop decoding: the cursor and the frame counter are rewound
		// and pass 1 starts from the beginning. A failure in pass 1 ends the loop and returns the
		// failing result.
		if (pass == 0) {
	            System.out.println("Warning: Failed to decode a BIFS command (first pass).");
		    pass++;
		    frameNumber = 0;
		    bytePosition = startPosition;
                    bitPosition = actualStartFrameBitPosition;
		    currentByte = this.data[bytePosition];
		    continue;
		} else {
	            System.out.println("Warning: Failed to decode a BIFS command (second pass).");
		    if ((frameNumber+2 < timings.length) && (timings[frameNumber+2] > 0.0)) {
			frameNumber++;
		    }
		    break;
		}
	    }
	    //byte alignment support
            boolean moreCommands = 1 == readBits(1) ? true : false;
	    // A 0 continuation bit closes the frame.
	    if (!moreCommands) {
		// Byte align
		startFrame = false;

		// Alignment example: frames start at bitPosition 7, so a frame ending at bitPosition 3
		// gives -4, plus 8 makes 4 bits to skip, which leaves bitPosition -1 and the next read
		// starts a fresh byte. A frame ending at -1 gives -8, corrected to 0, and readBits(0)
		// reads nothing.
		int shiftBits = (bitPosition - startFrameBitPosition); 
		if (shiftBits != 0) {
		    if (shiftBits < 0) {
			shiftBits += 8;
		    }
		    readBits(shiftBits);
		}

		// After alignment on the last byte, the cursor is moved past it so the loop ends instead
		// of trying to decode another command from no bits.
		if (bytePosition == dataEnd-1) {
		    bytePosition++;
		    bitPosition = 7;
		}

		// frameNumber advances only while the entry two places ahead exists and is positive; with
		// five timings it stops at 3, so later frames reuse that time.
		if ((frameNumber+2 < timings.length) && (timings[frameNumber+2] > 0.0)) {
		    frameNumber++;	
		}
	    }
	    // When pass 0 reaches the end of the range, the same rewind as on failure starts pass 1;
	    // in pass 1, reaching the end ends the loop.
	    if ((pass == 0) && (bytePosition >= dataEnd)) {
		pass++;
		bytePosition = startPosition;
                bitPosition = actualStartFrameBitPosition;
		currentByte = this.data[bytePosition];
		frameNumber = 0;
	    }
	}
        // Returns 0 when pass 1 finished the range, or otherwise the result code of the command
        // that failed in pass 1.
        return result;
    }

    /**
     * Reads bitCount bits, most significant first; a 32-bit read can set the sign bit. Returns -1
     * for a count above 32 or below 1, or when the range ends before all bits are read, and in
     * that case the cursor stays where it stopped.
     */
    public int readBits(int bitCount) {
	if (bitCount > 32)
	    return -1;
	if (bitCount > 0) {
	    int result = 0;
	    for (int i = 0; i < bitCount; i++) {
		// A bitPosition below 0 means the current byte is used up, so the next byte is loaded
		// before a bit is taken.
		if (bitPosition < 0) {
		    bytePosition++;
		    // At the end of the range the byte index is stepped back onto the last byte before
		    // returning -1.
		    if (bytePosition >= dataEnd) {
			bytePosition--;
			bitPosition--; 
			return -1;
		    }
		    int tb = data[bytePosition];
		    // Java bytes are signed, so adding 256 stores them as 0 to 255.
		    if (tb < 0) {
			tb += 256;
		    }
		    currentByte = tb;
		    bitPosition = 7;
		}
		// Each bit is shifted in at the bottom. For example, currentByte 0xB4 (10110100) at
		// bitPosition 7 with bitCount 3 builds 1, 10, then 101 = 5 and leaves bitPosition at 4.
		result = (result << 1)+((currentByte >> bitPosition)&1);
		bitPosition--;
	    }
	    return result;
	}
	return -1;
    }

    public double readDouble() {
	long mb = (long) readBits(32);
	long lb = (long) readBits(32);
	// The first 32 bits become the high word. The low word is masked with 0xFFFFFFFF because
	// widening a negative int to long sign-extends it; without the mask a low word of -1 would
	// subtract 1 from the result instead of filling the low 32 bits.
	double b = Double.longBitsToDouble((mb<<32)+(4294967295L&lb));
	return b;
    }

    /**
     * Reinterprets the next 32 stream bits as an IEEE 754 single-precision value.
     */
    public float readFloat() {
	int bits = readBits(32);
	float b = Float.intBitsToFloat(bits);
	return b;
    }

}
