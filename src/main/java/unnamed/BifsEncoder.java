package unnamed;

import java.util.StringTokenizer;

import org.apache.xerces.dom.AttrImpl;
import org.apache.xerces.dom.ElementImpl;
import org.apache.xerces.dom.ParentNode;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the commands of an XML scene document into a BoxWriter as BIFS command frames, bit by
 * bit. Each frame is handled twice: a scan pass that registers node IDs and their types without
 * writing, then a pass that writes the bits. Most widths and codes come from TreeCodec and field
 * names from BifsFieldNames. Errors print to standard output and return 1. Bits already written
 * before an error stay in the stream; only the size retry in encodeField rewinds.
 */
public class BifsEncoder 
{
  /**
   * Width of every node ID written, 1 to 32, 10 by default. It is read from bifsConfig on the
   * first encodeCommandFrames call.
   */
  private int nodeIdBits;                          /* Defined by BIFSConfig.                     */
  private int routeIdBits;                         /* Defined by BIFSConfig.                     */
  /**
   * Holds the low pendingBitCount bits not yet written, the oldest bit highest. pendingBitCount
   * stays in 0..7 between writeBits calls.
   */
  private int pendingBits;                         /* Bits not yet written to the stream.        */
  private int pendingBitCount;                     /* Number of buffered bits waiting to be written */
  private int maxNodes;                            /* Defined by BIFSConfig.  Equals 2^nodeIdBits */
  private int nodeCount;                           /* Current count of updatable nodes. */
  /**
   * Parallel to nodeTypes: entry s pairs an ID with its type and is valid for s below nodeCount.
   * Both arrays stay null until the first encodeCommandFrames call allocates maxNodes entries.
   * Lookups scan from 0 and take the first match.
   */
  private int[] nodeIds;                           /* Records IDs of all updatable nodes. */
  private int[] nodeTypes;                         /* Records types of all updatable nodes. */
  private int version;
  private char padChar;
  private BoxWriter stream;                        /* Output stream	*/	
  private Document document;
  /**
   * Set by each encoded scene from its USENAMES attribute. When true, node and route names are
   * written after their IDs.
   */
  private boolean useNames;                       // Use Node and Route Name Strings
  
 /**********************************************************************
  *  BifsEncoder::init()                                               *
  *  Initializes the internal variables.                               *
  **********************************************************************/
 public BifsEncoder() 
 {
  	// This constructor leaves document and stream null, and encodeCommandFrames dereferences both.
  	version = 0;
  	padChar = '\0';
  	nodeIdBits = 10;                     /* Defined by BIFSConfig.              
  	                                        nodeIdBits ranges from 1 to 32 bits */
  	routeIdBits = 10;                    /* Defined by BIFSConfig. */
  	useNames = false;                    /* Use Node and Route Name Strings     */
	nodeCount = 0;                     /* Current count of updatable nodes.   */
  	maxNodes = 0;                      /* Defined by BIFSConfig.  Equals 2^nodeIdBits */
  	nodeIds = null;                    /* Records IDs of all updatable nodes. */
  	nodeTypes = null;                  /* Records types of all updatable nodes. */
  	pendingBits = 0;                   /* Stores bits not yet written to the stream. */
  	pendingBitCount = 0;               /* Number of buffered bits waiting to be written */
 }

  /**********************************************************************
  *  BifsEncoder::init()                                               *
  *  Initializes the internal variables.                               *
  **********************************************************************/
 public BifsEncoder(Document document, BoxWriter stream, int Version, char padChar) 
 {
  	// The node table starts empty. maxNodes 0 makes the first encodeCommandFrames call read the
  	// configuration and allocate it.
  	this.document = document;
  	this.stream = stream;
  	this.version = Version;
  	this.padChar = padChar;
  	nodeIdBits = 10;                     /* Defined by BIFSConfig.              
  	                                        nodeIdBits ranges from 1 to 32 bits */
  	routeIdBits = 10;                    /* Defined by BIFSConfig. */
  	useNames = false;                    /* Use Node and Route Name Strings     */
  	maxNodes = 0;                      /* Defined by BIFSConfig.  Equals 2^nodeIdBits */
  	pendingBits = 0;                   /* Stores bits not yet written to the stream. */
  	pendingBitCount = 0;               /* Number of buffered bits waiting to be written */
 }

	/***********************************************************************************
	 * BifsEncoder::utf8ContinuationCount()                                            *
	 ***********************************************************************************/
	private int utf8ContinuationCount(int unicodePoint) 
	/* Determines how many continuation bytes */
	/* are required for a UTF8 encoding of "unicodePoint". */
	{
		// Counts continuation bytes so a string length can be announced before its characters are
		// written. 0x41 gives 0, 0xE9 gives 1, 0x20AC gives 2. Callers pass Java chars, which are
		// at most 0xFFFF, so only 0, 1 or 2 occur.
		int result = 0;
		
		if ((unicodePoint & 0xFFFFFF80) != 0) {
			result++;
			if ((unicodePoint & 0xFFFFF800) != 0) {
				result++;
				if ((unicodePoint & 0xFFFF0000) != 0) {
					result++;
					if ((unicodePoint & 0xFFC00000) != 0) {
						result++;
						if ((unicodePoint & 0xFC000000) != 0) {
							result++;
						}
					}
				}
			}
		}
		return result;
	}

 	/***********************************************************************************
	 * BifsEncoder::encodeField()
	 ***********************************************************************************/
	private int encodeField(ElementImpl node, int nodeType, int inField, String value, boolean promote, boolean[] includedChild) 
	{
		// Writes one field value from its attribute string. fieldDataType picks the layout.
		// elementPromote picks between the bare form (values only) and the list form: a 0 1
		// header, a 0 bit before each item and a closing 1 bit. Only the last write of a branch
		// sets the return value; types 10 and unknown types return 1.
		int err = 0;                        /* Error return value */
		int fieldDataType = TreeCodec.levelWidth(nodeType, inField);
		int fieldEventType = TreeCodec.levelOffset(nodeType, inField);
		boolean elementPromote = promote;     /* Promote elements to exposed field type. */
		
		// Unless the caller forces promotion, TreeCodec.isSlotSet decides per field, so one data
		// type can be written in either form.
		if (promote == false) {
			elementPromote = TreeCodec.isSlotSet(nodeType, inField);
		}
		
		switch (fieldDataType) {
			// The bare form is one bit: 1 only for the exact string "true"; any other text, "TRUE"
			// included, gives 0.
			case 1: {			/* Boolean values. */
				if (elementPromote) {
					/* Write non-mutable field. */
					if (value.equals("true") == true) {
						err = writeBits(1, 1);
						break;
					}
					err = writeBits(0, 1);
					break;
				}
				
				/* Write mutable field. */
				writeBits(0, 1);           		/* Field list header. */
				writeBits(1, 1);

				// Tokens are split on single spaces. A space is appended so the last token also
				// ends in one, and a run of spaces only moves lastPos, so empty tokens are
				// dropped. The scan starts at index 1, so index 0 always belongs to the first
				// token. Example: "true  false" writes 0 1 0 0 after the header, then the closing
				// 1.
				int lastPos = 0;
				
				if (value.endsWith(" ") == false) {
					value += ' ';
				}
				
				int strLen = value.length();
				for (int currentPos = 1; currentPos < strLen; currentPos++) {
					if (value.charAt(currentPos) == ' ') {
						if (currentPos > lastPos) {
							String nextValue = value.substring(lastPos, currentPos);
							lastPos = currentPos + 1;
							writeBits(0, 1);       /* Another value follows. */
							if (nextValue.equals("true") == true) {
								writeBits(1, 1);
							} else {
								writeBits(0, 1);
							}
						} else {
							lastPos = currentPos + 1;
						}
					}				
				}
				err = writeBits(1, 1);               		/* Terminator. */
				break;
			}
			case 2:
			case 4: {			/* Command buffer, or a list of byte values. */
				if (elementPromote) {
					// Promoted values that all parse as integers are written as a counted byte
					// list. Otherwise the element's child commands are encoded as a sized buffer,
					// and the value string itself is not written.
					boolean allIntegers = true;
					if (value.endsWith(" ") == false) {
						value += ' ';
					}
					int tokenCount = 0;
					int lastPos = 0;
					int strLen = value.length();
					for (int currentPos = 1; currentPos < strLen; currentPos++) {
						if (value.charAt(currentPos) == ' ') {
							if (currentPos > lastPos) {
								String nextValue = value.substring(lastPos, currentPos);
								lastPos = currentPos + 1;
								tokenCount++;
								if (allIntegers) {
									try {
										Integer.parseInt(nextValue);
									} catch (NumberFormatException ex) {
										// The first token that does not parse ends the scan and
										// selects the command-buffer path.
										allIntegers = false;
										break;
									}
								}
							} else {
								lastPos = currentPos + 1;
							}
						}
					}
					if (allIntegers) {
						/* Write the values as a counted list of bytes. */
						int countBits = 0;
						// countBits is the bit length of tokenCount: 5 tokens give 3, so the
						// header is 00011 then 101 and five bytes follow. An empty list gives
						// width 0 and no count bits.
						for (int bit = 1; bit <= tokenCount; bit <<= 1) {
							countBits++;
						}
						writeBits(countBits, 5);
						err = writeBits(tokenCount, countBits);
						lastPos = 0;
						for (int currentPos = 1; currentPos < strLen; currentPos++) {
							if (value.charAt(currentPos) == ' ') {
								if (currentPos > lastPos) {
									String nextValue = value.substring(lastPos, currentPos);
									lastPos = currentPos + 1;
									// Each integer is written as its low 8 bits, so 300 becomes
									// 44.
									err = writeBits(Integer.parseInt(nextValue), 8);
								} else {
									lastPos = currentPos + 1;
								}
							}
						}
						break;
					}
					
					/* Encode the child commands; re-encode until the written size matches the announced size. */
					long startPosition = stream.position();
					// The bit buffer is saved together with the byte position because the size
					// field can start mid-byte. A retry seeks back and restores both, so the first
					// byte is rebuilt from the same pending bits.
					int savedBits = pendingBits;
					int savedBitCount = pendingBitCount;
					// The first pass guesses a size of 1 byte. The size is written in sizeBits
					// bits, the bit length of the size: 1 gives 1, 5 gives 3, 200 gives 8.
					int bufferSize = 1;
					int encodedSize = 0;
					int sizeBits = 0;
					for (int bit = 1; bit <= bufferSize; bit <<= 1) {
						sizeBits++;
					}
					// Repeats until the measured body length equals the length announced in front
					// of it. The body is padded to whole bytes from its own starting phase, so its
					// length does not depend on the width of the size field written before it.
					while (encodedSize != bufferSize) {
						writeBits(sizeBits, 5);
						writeBits(bufferSize, sizeBits);
						// The body length is measured from here, not from startPosition, so the
						// 5-bit width and the size itself are not counted.
						long commandStart = stream.position();
						int commandBitCount = pendingBitCount;
						int commandCount = 0;
						// Child commands are separated as in a frame: a 1 bit before every command
						// except the first, and a 0 bit at the end. commandCount counts every
						// element child, whatever its name.
						NodeList children = ((ParentNode) node).getChildNodes();
						int childCount = children.getLength();
						for (int i = 0; i < childCount; i++) {
							if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
								ElementImpl command = (ElementImpl) children.item(i);
								String commandName = command.getNodeName();
								if (commandName.equals("ReplaceScene")) {
									if (commandCount > 0) {
										writeBits(1, 1);        /* Another command follows. */
									}
									encodeScene(command);
								} else if (commandName.equals("InsertNode")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeInsertNode(command);
								} else if (commandName.equals("InsertRoute")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeInsertRoute(command, false);
								} else if (commandName.equals("InsertIndexedValue")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeInsertIndexedValue(command);
								} else if (commandName.equals("DeleteNode")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeDeleteNode(command);
								} else if (commandName.equals("DeleteRoute")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeDeleteRoute(command);
								} else if (commandName.equals("DeleteIndexedValue")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeDeleteIndexedValue(command);
								} else if (commandName.equals("ReplaceNode")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeReplaceNode(command);
								} else if (commandName.equals("ReplaceRoute")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeReplaceRoute(command);
								} else if (commandName.equals("ReplaceIndexedValue")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeReplaceIndexedValue(command);
								} else if (commandName.equals("ReplaceField")) {
									if (commandCount > 0) {
										writeBits(1, 1);
									}
									encodeReplaceField(command);
								}
								commandCount++;
							}
						}
						err = writeBits(0, 1);       /* Terminator. */
						/* Pad back to the bit alignment at the start of the commands. */
						int padBits = commandBitCount - pendingBitCount;
						if (padBits != 0) {
							if (padBits < 0) {
								padBits += 8;
							}
							err = writeBits(0, padBits);
						}
						encodedSize = (int) (stream.position() - commandStart);
						if (bufferSize != encodedSize) {
							bufferSize = encodedSize;
							encodedSize = 0;
							sizeBits = 0;
							for (int bit = 1; bit <= bufferSize; bit <<= 1) {
								sizeBits++;
							}
							// The retry runs encodeNode again on the same children. encodeNode
							// skips node IDs already in the table, so the table gains no entries
							// from the repeat.
							stream.seek(startPosition);
							pendingBits = savedBits;
							pendingBitCount = savedBitCount;
						}
					}
					break;
				}
				System.out.println("Sorry, support for MF-Buffer Field Data Type has not been implemented.");
				break;
			}
			case 3: {		/* Three-float values. */
				if (elementPromote) {
					/* Write non-mutable field. */
					int lastPos = 0;
					
					if (value.endsWith(" ") == false) {
						value += ' ';
					}
					
					int strLen = value.length();
					for (int currentPos = 1; currentPos < strLen; currentPos++) {
						if (value.charAt(currentPos) == ' ') {
							if (currentPos > lastPos) {
								String nextValue = value.substring(lastPos, currentPos);
								lastPos = currentPos + 1;
								// Each float is written as its 32-bit IEEE 754 pattern from
								// Float.floatToIntBits, so 1.0 becomes 0x3F800000. The bare form
								// writes every token with no count and no separators.
								err = writeBits(Float.floatToIntBits(Float.valueOf(nextValue).floatValue()), 32);
							} else {
								lastPos = currentPos + 1;
							}
						}
					}
					break;
				}
				
				/* Write mutable field. */
				writeBits(0, 1);           /* Field list header. */
				writeBits(1, 1);

				// floatBitQuantum counts the floats in the current group and starts full, so the
				// first float opens a group with a 0 bit. "1 2 3 4 5 6" writes 0 f f f 0 f f f and
				// then the closing 1, each f being 32 bits.
				int floatBitQuantum = 3;
				int lastPos = 0;
				
				if (value.endsWith(" ") == false) {
					value += ' ';
				}

				int strLen = value.length();
				for (int currentPos = 1; currentPos < strLen; currentPos++) {
					if (value.charAt(currentPos) == ' ') {
						if (currentPos > lastPos) {
							String nextValue = value.substring(lastPos, currentPos);
							lastPos = currentPos + 1;
							if (floatBitQuantum > 2) {
								/* Another value of three floats follows. */
								floatBitQuantum = 0;
								writeBits(0, 1);
							}
							floatBitQuantum++;
							writeBits(Float.floatToIntBits(Float.valueOf(nextValue).floatValue()), 32);
						} else {
							lastPos = currentPos + 1;
						}
					}
				}
				err = writeBits(1, 1);               /* Terminator. */
				break;
			}
			case 5: {			/* Single float values. */
				// currentPos only tests for emptiness: a value made only of spaces and quotes
				// counts as empty. The bare form then writes nothing, and the list form writes
				// just 0 1 1.
				int currentPos = 0;
				
				/* Skip leading spaces or quotes. */
				int strLen = value.length();
				if (strLen > 0) {
					while (currentPos < strLen) {
						if (value.charAt(currentPos) != ' ' && value.charAt(currentPos) != '"') {
							break;
						}
						currentPos++;
					}
				}
				if (elementPromote) {
					if (currentPos < strLen) {
						err = writeBits(Float.floatToIntBits(Float.valueOf(value).floatValue()), 32);
					}
					break;
				}
				
				writeBits(0, 1);           /* Field list header. */
				writeBits(1, 1);
				if (currentPos >= strLen) {
					err = writeBits(1, 1);               /* Terminator. */
					break;
				}
				if (value.endsWith(" ") == false) {
					value += ' ';
				}
				int valueLength = value.length();
				// Tokens start at currentPos, so leading spaces are not part of the first token.
				for (int i = 1; i < valueLength; i++) {
					if (value.charAt(i) == ' ') {
						if (i > currentPos) {
							String nextValue = value.substring(currentPos, i);
							currentPos = i + 1;
							writeBits(0, 1);       /* Another value follows. */
							writeBits(Float.floatToIntBits(Float.valueOf(nextValue).floatValue()), 32);
						} else {
							currentPos = i + 1;
						}
					}
				}
				err = writeBits(1, 1);               /* Terminator. */
				break;
			}
			case 6: {			/* Image values. */
				if (elementPromote) {
					// The bare form writes the first two tokens in 12 bits each, the third in 2
					// bits and every further token as one byte, each cut to its width. Fewer than
					// three tokens make StringTokenizer throw NoSuchElementException.
					StringTokenizer st = new StringTokenizer(value);
					writeBits(Integer.parseInt(st.nextToken()), 12);
					writeBits(Integer.parseInt(st.nextToken()), 12);
					err = writeBits(Integer.parseInt(st.nextToken()), 2);
					while (st.hasMoreTokens()) {
						err = writeBits(Integer.parseInt(st.nextToken()), 8);
					}
					break;
				}
				System.out.println("Sorry, support for MF Image Field Data Type has not been implemented.");
				break;
			}
			case 7: {			/* 32-bit integer values. */
				if (elementPromote) {
					/* Write immutable field and return. */
					err = writeBits(Integer.parseInt(value), 32);
					break;
				}
				
				/* Write mutable field. */
				writeBits(0, 1);           /* Field list header. */
				writeBits(1, 1);

				int lastPos = 0;
				
				if (value.endsWith(" ") == false) {
					value += ' ';
				}

				int strLen = value.length();
				for (int currentPos = 1; currentPos < strLen; currentPos++) {
					if (value.charAt(currentPos) == ' ') {
						if (currentPos > lastPos) {
							String nextValue = value.substring(lastPos, currentPos);
							lastPos = currentPos + 1;
							writeBits(0, 1);       /* Another value follows. */
							// Each token must parse with Integer.parseInt; a token such as 1.5
							// throws NumberFormatException out of the encoder.
							writeBits(Integer.parseInt(nextValue), 32);
						} else {
							lastPos = currentPos + 1;
						}
					}
				}
				err = writeBits(1, 1);               /* Terminator. */
				break;
			}
			case 8: {			/* Node values. */
				int currentPos = 0;
				
				/* Pre-edit input value to eliminate leading spaces or quotes. */
				int strLen = value.length();
				if (strLen > 0) {
					while (currentPos < strLen) {
						if (value.charAt(currentPos) != ' ' && value.charAt(currentPos) != '"') {
							break;
						}
						currentPos++;
					}
				}
				// Tokens of the value are matched to child elements by element name, in document
				// order. includedChild, when given, is indexed like getChildNodes, text nodes
				// included, and marks children already written, so two tokens with the same name
				// take two different children.
				NodeList bifsField = ((ParentNode) node).getChildNodes();
				int numberOfChildren = bifsField.getLength();
				if (elementPromote) {
					/* Encode promoted field value. */
					if (currentPos < strLen) {
						String nodeName = value.substring(currentPos, strLen);
						
						int firstSpacePos = nodeName.indexOf(" ");
						if (firstSpacePos > 0) {
							nodeName = nodeName.substring(0, firstSpacePos);
						}
						
						// A token "nodeId:N" refers to an existing node: a 1 bit, then N in
						// nodeIdBits bits, and no child element is used. With 10 node ID bits,
						// "nodeId:7" writes 1 then 0000000111.
						if (nodeName.startsWith("nodeId:")) {
							int nodeID = Integer.parseInt(nodeName.substring(7));
							writeBits(1, 1);               /* USEID */
							err = writeBits(nodeID, nodeIdBits);
							break;
						}
						// A child named ReusedNode matches any token name.
						for (int i = 0 ; i < numberOfChildren; i++) {
							if (bifsField.item(i).getNodeType() == Node.ELEMENT_NODE) {
								ElementImpl e = (ElementImpl) bifsField.item(i);
								String tcname = e.getNodeName();
								if ((includedChild == null || !includedChild[i])
										&& (tcname.equals(nodeName) || tcname.equals("ReusedNode"))) {
									err = encodeNode(e, fieldEventType);
									// includedChild is null when encodeNode found at most one
									// child node, and then no child is marked.
									if (includedChild != null) {
										includedChild[i] = true;
									}
									break;
								}
							}
						}
					}
					break;
				}
				/* Encode non-promoted field. */
				writeBits(0, 1);               /* Field list header. */
				writeBits(1, 1);
				if (currentPos >= strLen) {
					/* Empty node list. */
					err = writeBits(1, 1);               /* Terminator. */
					break;
				}
				if (value.endsWith(" ") == false) {
					value += ' ';
				}
				int valueLength = value.length();
				int listErr = 0;                     /* A node of the list that failed. */
				// Each token is preceded by a 0 bit. The next bit is 1 for a nodeId: reference or
				// a reused node, and 0 for a node that encodeNode writes in full.
				for (int i = currentPos; i < valueLength; i++) {
					if (value.charAt(i) == ' ') {
						if (i > currentPos) {
							/* Encode this particular node.	*/
							String nodeName = value.substring(currentPos, i);
							currentPos = i + 1;
							writeBits(0, 1);      /* Another node follows. */
							if (!nodeName.startsWith("nodeId:")) {
								for (int k = 0 ; k < numberOfChildren; k++) {
									if (bifsField.item(k).getNodeType() == Node.ELEMENT_NODE) {
										ElementImpl e = (ElementImpl) bifsField.item(k);
										String tcname = e.getNodeName();
										if ((includedChild == null || !includedChild[k])
												&& (tcname.equals(nodeName) || tcname.equals("ReusedNode"))) {
											if (encodeNode(e, fieldEventType) == 1) {
												listErr = 1;
											}
											if (includedChild != null) {
												includedChild[k] = true;
											}
											break;
										}
									}
								}
								continue;
							}
							/* Encode a node ID. (A routed node) */
							int nodeID = Integer.parseInt(nodeName.substring(7));
							writeBits(1, 1);           /* USEID */
							writeBits(nodeID, nodeIdBits);
						} else {
							currentPos = i + 1;
						}
					} 
				} 
				err = writeBits(1, 1);               /* Terminator. */
				if (listErr != 0) {
					err = listErr;
				}
				break;
			}
			case 9: {	/* Four-float values. */
				if (elementPromote) {
					/* Write non-mutable field and return. */
					int lastPos = 0;
					
					if (value.endsWith(" ") == false) {
						value += ' ';
					}
					
					int strLen = value.length();
					for (int currentPos = 1; currentPos < strLen; currentPos++) {
						if (value.charAt(currentPos) == ' ') {
							if (currentPos > lastPos) {
								String nextValue = value.substring(lastPos, currentPos);
								lastPos = currentPos + 1;
								err = writeBits(Float.floatToIntBits(Float.valueOf(nextValue).floatValue()), 32);
							} else {
								lastPos = currentPos + 1;
							}
						}
					}
					break;
				}
				
				writeBits(0, 1);           /* Field list header. */
				writeBits(1, 1);
				
				// Same grouping with four floats per group; the counter starts at 4 so the first
				// float opens a group.
				int floatBitQuantum = 4;
				int lastPos = 0;
				
				if (value.endsWith(" ") == false) {
					value += ' ';
				}
				
				int strLen = value.length();
				for (int currentPos = 1; currentPos < strLen; currentPos++) {
					if (value.charAt(currentPos) == ' ') {
						if (currentPos > lastPos) {
							String nextValue = value.substring(lastPos, currentPos);
							lastPos = currentPos + 1;
							if (floatBitQuantum > 3) {
								/* Another value of four floats follows. */
								floatBitQuantum = 0;
								writeBits(0, 1);
							}
							floatBitQuantum++;
							writeBits(Float.floatToIntBits(Float.valueOf(nextValue).floatValue()), 32);
						} else {
							lastPos = currentPos + 1;
						}
					}
				}
				err = writeBits(1, 1);               /* Terminator. */
				break;
			}
			case 10: {			/* Script values. */
				System.out.println("Sorry, support for Script Field Data Type has not been implemented.");
				System.out.println("Goodbye!");
				return 1;  /* Error */
			}
			case 11: {			/* String values. */
				if (elementPromote) {
					/* Encode promoted field value. */
					int strLen = value.length();
					// An empty bare string is written as width 1 with a single 0 bit for the
					// length, not as width 0.
					if (strLen == 0) {
						writeBits(1, 5);             /* absBitsB5 */
						err = writeBits(0, 1);       /* strBytesB5 */
						break;
					}
					// Quoted form: the text runs to the next unescaped quote, or to the end if
					// there is none. A backslash makes the following character literal and is
					// itself dropped.
					if (value.charAt(0) == '"') {
						/* Encode a quoted string. */
						int pstart = 1;
						int currentPos = pstart;
						int escapeCount = 0;  /* Escaped characters to skip. */
						
						while (currentPos < strLen) {
							if (value.charAt(currentPos) == '\\') {
								currentPos++;
								escapeCount++;
							} else if (value.charAt(currentPos) == '"') {
								break;
							}
							currentPos++;
						}
						/* Adjustments for escapes and multi-byte characters. */
						int bytesToEncode = currentPos - pstart - escapeCount;
						// Example: the text a\"é between the quotes is 4 characters, minus 1 for
						// the backslash, plus 1 continuation byte for é, giving 4 bytes, announced
						// as width 3 and then 100.
						for (int i = pstart; i < currentPos; i++) {
							char ch = value.charAt(i);
							if (ch > 127) {
								bytesToEncode += utf8ContinuationCount(ch);
							}
						}
						int encodedBytes = bytesToEncode;
						int sizeBits = 0;
						// sizeBits is the bit length of the byte count: 4 gives 3, 255 gives 8, 0
						// gives 0.
						while (encodedBytes > 0) {
							encodedBytes >>= 1;
							sizeBits++;
						}
						writeBits(sizeBits, 5);           /* absBitsB5 */
						err = writeBits(bytesToEncode, sizeBits);  /* strBytesB5 */
						/* Write the counted number of UTF-8 characters. */
						for (int i = pstart; i < currentPos; i++) {
							if (value.charAt(i) == '\\') {
								i++;
							}
							err = writeUtf8Char(value.charAt(i));
						}
						break;
					}
					/* Encode unquoted field value; %xx is a hex coded byte. */
					int bytesToEncode = 0;
					// Only lowercase hex digits are valid after '%'. Every other character is one
					// byte holding its low 8 bits, not UTF-8. "a%e9" announces 2 bytes and writes
					// 0x61 and 0xE9.
					for (int i = 0; i < strLen; i++) {
						bytesToEncode++;
						if (value.charAt(i) == '%') {
							i += 2;
						}
					}
					int encodedBytes = bytesToEncode;
					int sizeBits = 0;
					while (encodedBytes > 0) {
						encodedBytes >>= 1;
						sizeBits++;
					}
					writeBits(sizeBits, 5);               /* absBitsB5 */
					err = writeBits(bytesToEncode, sizeBits);  /* strBytesB5 */
					for (int i = 0; i < strLen; i++) {
						int unicodePoint;
						if (value.charAt(i) == '%') {
							int c1;
							int c2;
							i++;
							// A digit maps by c - '0', and a result above 9 is lowered by 39,
							// which puts 'a'..'f' at 10..15; uppercase letters do not land there.
							// A '%' needs two characters after it, or charAt throws.
							c1 = value.charAt(i) - '0';
							if (c1 > 9) {
								c1 -= ('a' - '9' - 1);
							}
							i++;
							c2 = value.charAt(i) - '0';
							if (c2 > 9) {
								c2 -= ('a' - '9' - 1);
							}
							unicodePoint = (c1 << 4) + c2;
						} else {
							unicodePoint = value.charAt(i);
						}
						err = writeBits(unicodePoint, 8);
					}
					break;
				}
				/* Not elementPromote! */
				writeBits(0, 1);           /* Field list header. */
				writeBits(1, 1);

				/* Encode each string from this input value. */
				int strLen = value.length();
				if (strLen == 0) {
					err = writeBits(1, 1);           /* Terminator. */
					break;
				}
				int lastPos = 0;
				int currentPos = 0;
				if (value.charAt(0) == '"') {
					/* Encode a quoted list of strings. */
					for (; currentPos < strLen; currentPos++) {
						/* Find the next quoted string. */
						int pstart = value.indexOf("\"", currentPos) + 1;
						// Each pass looks for the next opening quote from currentPos. When indexOf
						// returns -1, pstart becomes 0, which is below currentPos, and the loop
						// ends. Text outside quotes is ignored. Example: "a" "bc" writes two
						// strings, of 1 and 2 bytes.
						if (pstart < currentPos) {
							break;
						}
						currentPos = pstart;
						/* Look for the next close quote. */
						int escapeCount = 0;
						while (currentPos < strLen) {
							if (value.charAt(currentPos) == '\\') { 
								currentPos++;
								escapeCount++;
							} else if (value.charAt(currentPos) == '"') {
								break;
							}
							currentPos++;
						}
						
						// In the list form every string has its own 0 bit, width and length.
						writeBits(0, 1);               /* Another string follows. */
						/* Adjustments for escapes and multi-byte characters. */
						int bytesToEncode = currentPos - pstart - escapeCount;
						for (int i = pstart; i < currentPos; i++) {
							char ch = value.charAt(i);
							if (ch > 127) {
								bytesToEncode += utf8ContinuationCount(ch);
							}
						}
						int encodedBytes = bytesToEncode;
						int sizeBits = 0;
						while (encodedBytes > 0) {
							encodedBytes >>= 1;
							sizeBits++;
						}
						writeBits(sizeBits, 5);               /* absBitsB5 */
						writeBits(bytesToEncode, sizeBits);   /* strBytesB5 */
						/* Write the counted number of UTF-8 characters. */
						for (int i = pstart; i < currentPos; i++) {
							if (value.charAt(i) == '\\') {
								i++;
							}
							writeUtf8Char(value.charAt(i));
						}
					}
				} else {
					/* Encode a space delimited list of strings without quotes. */
					if (value.endsWith(" ") == false) {
						value += ' ';
					}
					strLen = value.length();
					
					for (int i = 1; i < strLen; i++) {
						if (value.charAt(i) == ' ') {
							if (i > lastPos) {
								/* Encode this particular string.	*/
								String nextValue = value.substring(lastPos, i);
								lastPos = i + 1;
								
								writeBits(0, 1);      /* Another string follows. */
								// Same byte counting and %xx decoding as the bare unquoted form,
								// applied to each token.
								int bytesToEncode = 0;
								for (int i1 = 0; i1 < nextValue.length(); i1++) {
									bytesToEncode++;
									if (nextValue.charAt(i1) == '%') {
										i1 += 2;
									}
								}
								int encodedBytes = bytesToEncode;
								int sizeBits = 0;
								while (encodedBytes > 0) {
									encodedBytes >>= 1;
									sizeBits++;
								}
								writeBits(sizeBits, 5);               /* absBitsB5 */
								writeBits(bytesToEncode, sizeBits);   /* strBytesB5 */
								for (int i2 = 0; i2 < nextValue.length(); i2++) {
									int unicodePoint;
									if (nextValue.charAt(i2) == '%') {
										int c1;
										int c2;
										i2++;
										c1 = nextValue.charAt(i2) - '0';
										if (c1 > 9) {
											c1 -= ('a' - '9' - 1);
										}
										i2++;
										c2 = nextValue.charAt(i2) - '0';
										if (c2 > 9) {
											c2 -= ('a' - '9' - 1);
										}
										unicodePoint = (c1 << 4) + c2;
									} else {
										unicodePoint = nextValue.charAt(i2);
									}
									writeBits(unicodePoint, 8);
								}
								continue;
							}
							lastPos = i + 1;
						}
					}
				}
				err = writeBits(1, 1);               /* Terminator. */
				break;
			}
			case 12: {			/* Double values. */
				if (elementPromote) {
					/* Each double is written as its high and low 32 bits. */
					int lastPos = 0;
					
					if (value.endsWith(" ") == false) {
						value += ' ';
					}
					
					int strLen = value.length();
					for (int currentPos = 1; currentPos < strLen; currentPos++) {
						if (value.charAt(currentPos) == ' ') {
							if (currentPos > lastPos) {
								String nextValue = value.substring(lastPos, currentPos);
								lastPos = currentPos + 1;
								// A double is written as two 32-bit words, high word first.
								// lowBits is the low 32 bits as a non-negative long, because
								// highBits << 32 removes exactly the sign-extended high part.
								// Example: 1.0 has bits 0x3FF0000000000000 and is written as
								// 0x3FF00000 then 0x00000000.
								long doubleBits = Double.doubleToLongBits(Double.valueOf(nextValue));
								long highBits = doubleBits >> 32;
								long lowBits = doubleBits - (highBits << 32);
								writeBits((int)highBits, 32);
								err = writeBits((int)lowBits, 32);
							} else {
								lastPos = currentPos + 1;
							}
						}
					}
					break;
				}

				/* Encode non-promoted field value. */
				writeBits(0, 1);           /* Field list header. */
				writeBits(1, 1);
				
				int lastPos = 0;
				
				if (value.endsWith(" ") == false) {
					value += ' ';
				}
				
				int strLen = value.length();
				for (int currentPos = 1; currentPos < strLen; currentPos++) {
					if (value.charAt(currentPos) == ' ') {
						if (currentPos > lastPos) {
							String nextValue = value.substring(lastPos, currentPos);
							lastPos = currentPos + 1;
							writeBits(0, 1);               /* Another value follows. */
							long doubleBits = Double.doubleToLongBits(Double.valueOf(nextValue));
							long highBits = doubleBits >> 32;
							long lowBits = doubleBits - (highBits << 32);
							writeBits((int)highBits, 32);
							writeBits((int)lowBits, 32);
						} else {
							lastPos = currentPos + 1;
						}
					}
				}
				err = writeBits(1, 1);               /* Terminator. */
				break;
			}
			case 13: {			/* URL values: an object descriptor ID or a string. */
				if (elementPromote) {
					// "OdId:N" writes a 1 bit and N in a fixed 10 bits, independent of nodeIdBits.
					// Any other value writes a 0 bit, a 5-bit width, the length in characters and
					// each character's low 8 bits. An empty string writes width 0 and no length
					// bits.
					if (value.startsWith("OdId:")) {
						int odId = Integer.parseInt(value.substring(value.indexOf("OdId:") + 5, value.length()));
						writeBits(1, 1);
						err = writeBits(odId, 10);
						break;
					}
					writeBits(0, 1);
					int strLen = value.length();
					int sizeBits = 0;
					int remaining = strLen;
					while (remaining > 0) {
						remaining >>= 1;
						sizeBits++;
					}
					writeBits(sizeBits, 5);
					err = writeBits(strLen, sizeBits);
					for (int i = 0; i < strLen; i++) {
						err = writeBits(value.charAt(i), 8);
					}
					break;
				}
				writeBits(0, 1);           /* Field list header. */
				writeBits(1, 1);
				int lastPos = 0;
				if (value.endsWith(" ") == false) {
					value += ' ';
				}
				int strLen = value.length();
				for (int currentPos = 1; currentPos < strLen; currentPos++) {
					if (value.charAt(currentPos) == ' ') {
						if (currentPos > lastPos) {
							String nextValue = value.substring(lastPos, currentPos);
							lastPos = currentPos + 1;
							// In the list form each URL gets the 0 separator, followed by the same
							// 1 or 0 selector as the bare form.
							writeBits(0, 1);               /* Another value follows. */
							if (!nextValue.startsWith("OdId:")) {
								writeBits(0, 1);
								int nextLength = nextValue.length();
								int sizeBits = 0;
								int remaining = nextLength;
								while (remaining > 0) {
									remaining >>= 1;
									sizeBits++;
								}
								writeBits(sizeBits, 5);
								writeBits(nextLength, sizeBits);
								for (int i = 0; i < nextValue.length(); i++) {
									writeBits(nextValue.charAt(i), 8);
								}
								continue;
							}
							int odId = Integer.parseInt(nextValue.substring(nextValue.indexOf("OdId:") + 5, nextValue.length()));
							writeBits(1, 1);
							writeBits(odId, 10);
						} else {
							lastPos = currentPos + 1;
						}
					}
				}
				err = writeBits(1, 1);               /* Terminator. */
				break;
			}
			case 14: {		/* Two-float values. */
				if (elementPromote) {
					int lastPos = 0;
					
					if (value.endsWith(" ") == false) {
						value += ' ';
					}
					
					int strLen = value.length();
					for (int currentPos = 1; currentPos < strLen; currentPos++) {
						if (value.charAt(currentPos) == ' ') {
							if (currentPos > lastPos) {
								String nextValue = value.substring(lastPos, currentPos);
								lastPos = currentPos + 1;
								err = writeBits(Float.floatToIntBits(Float.valueOf(nextValue).floatValue()), 32);
							} else {
								lastPos = currentPos + 1;
							}
						}
					}
					break;
				}
				
				writeBits(0, 1);           /* Field list header. */
				writeBits(1, 1);
				
				// Two floats per group: "1 2 3 4" writes 0 f f 0 f f and the closing 1.
				int floatBitQuantum = 2;
				int lastPos = 0;
				
				if (value.endsWith(" ") == false) {
					value += ' ';
				}
				
				int strLen = value.length();
				for (int currentPos = 1; currentPos < strLen; currentPos++) {
					if (value.charAt(currentPos) == ' ') {
						if (currentPos > lastPos) {
							String nextValue = value.substring(lastPos, currentPos);
							lastPos = currentPos + 1;
							if (floatBitQuantum > 1) {
								/* Another value of two floats follows. */
								floatBitQuantum = 0;
								writeBits(0, 1);
							}
							floatBitQuantum++;
							writeBits(Float.floatToIntBits(Float.valueOf(nextValue).floatValue()), 32);
						} else {
							lastPos = currentPos + 1;
						}
					}
				}
				err = writeBits(1, 1);               /* Terminator. */
				break;
			}
			case 15: {		/* Three-float values. */
				if (elementPromote) {
					int lastPos = 0;
					
					if (value.endsWith(" ") == false) {
						value += ' ';
					}
					
					int strLen = value.length();
					for (int currentPos = 1; currentPos < strLen; currentPos++) {
						if (value.charAt(currentPos) == ' ') {
							if (currentPos > lastPos) {
								String nextValue = value.substring(lastPos, currentPos);
								lastPos = currentPos + 1;
								err = writeBits(Float.floatToIntBits(Float.valueOf(nextValue).floatValue()), 32);
							} else {
								lastPos = currentPos + 1;
							}
						}
					}
					break;
				}
				
				writeBits(0, 1);           /* Field list header. */
				writeBits(1, 1);
				
				// Three floats per group, as in case 3.
				int floatBitQuantum = 3;
				int lastPos = 0;
				
				if (value.endsWith(" ") == false) {
					value += ' ';
				}
				
				int strLen = value.length();
				for (int currentPos = 1; currentPos < strLen; currentPos++) {
					if (value.charAt(currentPos) == ' ') {
						if (currentPos > lastPos) {
							String nextValue = value.substring(lastPos, currentPos);
							lastPos = currentPos + 1;
							if (floatBitQuantum > 2) {
								/* Another value of three floats follows. */
								floatBitQuantum = 0;
								writeBits(0, 1);
							}
							floatBitQuantum++;
							writeBits(Float.floatToIntBits(Float.valueOf(nextValue).floatValue()), 32);
						} else {
							lastPos = currentPos + 1;
						}
					}
				}
				err = writeBits(1, 1);               /* Terminator. */
				break;
			}
			default: {
				System.out.println("Invalid Field Data Type: [" + fieldDataType + "]");
				System.out.println("Goodbye!");
				return 1;                              /* Error*/
			}
		}
		
		return err;
	}
	
	/*********************************************************************************************************************************************************
	 * BifsEncoder::encodeFrameTiming()                                                                                                                      *
	 *********************************************************************************************************************************************************/
	private int encodeFrameTiming(ElementImpl frameNode, int byteSize, double[] frameTiming) 
	{
		// Writes one commandFrame. It records the frame time, registers updatable node IDs in a
		// scan pass, writes the commands, and pads the frame to a whole byte.
		int err = 0;                        /* Error return value. */
		double frameTimestamp;
		String nodeName;
		int elementCount;
		int commandErr = 0;                 /* First command error of this frame. */
		
		/* Retrieve the timestamp for this frame. */
		frameTimestamp = 0;

		NamedNodeMap nnm = frameNode.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++) {
			nodeName = nnm.item(i).getNodeName();
			String value = nnm.item(i).getNodeValue();
			if (nodeName.equals("time")) {
				frameTimestamp = Double.valueOf(value).doubleValue();
			}
		}
		// byteSize is used here as the frame slot index. The next slot is set to -1, the marker
		// encodeCommandFrames looks for, so frameTiming needs room for index + 1. A frame without
		// a time attribute gets time 0.
		frameTiming[byteSize] = frameTimestamp;
		frameTiming[byteSize + 1] = -1;
		
		/* Register the updatable nodes of all replaced and inserted children first. */
		NodeList children = ((ParentNode)frameNode).getChildNodes();
		
		// This pass writes no bits. It fills nodeIds and nodeTypes from the node bodies inside the
		// commands, so a command can name a node ID defined by a later command in the same frame.
		// Route and delete commands are not visited.
		for (int i = 0 ; i < children.getLength(); i++ ) {
			Node tn = children.item(i);
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			
			ElementImpl e = (ElementImpl) children.item(i);
			
			nodeName = e.getNodeName();
			
			if (nodeName.equals("ReplaceScene")) {
				encodeReplaceScene(e);
			} else if (nodeName.equals("InsertNode")) {
				encodeInsertNodeChild(e);
			} else if (nodeName.equals("InsertIndexedValue")) {
				encodeInsertIndexedField(e);
			} else if (nodeName.equals("ReplaceNode")) {
				encodeReplaceNodeChild(e);
			} else if (nodeName.equals("ReplaceIndexedValue")) {
				encodeReplaceIndexedField(e);
			} else if (nodeName.equals("ReplaceField")) {
				encodeReplaceFieldValue(e);
			}
		}
		
		/* Encode A BIFS frame of data. */
		elementCount = 0;

		// Commands are written in document order. The codes written, first 2 bits then 2 more:
		// InsertNode 0 0, InsertIndexedValue 0 2, InsertRoute 0 3, DeleteNode 1 0,
		// DeleteIndexedValue 1 2, DeleteRoute 1 3, ReplaceNode 2 0, ReplaceField 2 1,
		// ReplaceIndexedValue 2 2, ReplaceRoute 2 3. ReplaceScene writes 3 and then six 0 bits.
		for (int i = 0 ; i < children.getLength(); i++ ) {
			Node tn = children.item(i);
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			
			ElementImpl eci = (ElementImpl) children.item(i);
			
			nodeName = eci.getNodeName();
			if (nodeName.equals("ReplaceScene")) {
				// A 1 bit precedes every command except the first, and a 0 bit ends the list.
				// elementCount counts every element child, whatever its name.
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeScene(eci);
			} else if (nodeName.equals("InsertNode")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeInsertNode(eci);
			} else if (nodeName.equals("InsertRoute")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeInsertRoute(eci, false);
			} else if (nodeName.equals("InsertIndexedValue")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeInsertIndexedValue(eci);
			} else if (nodeName.equals("DeleteNode")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeDeleteNode(eci);
			} else if (nodeName.equals("DeleteRoute")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeDeleteRoute(eci);
			} else if (nodeName.equals("DeleteIndexedValue")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeDeleteIndexedValue(eci);
			} else if (nodeName.equals("ReplaceNode")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeReplaceNode(eci);
			} else if (nodeName.equals("ReplaceRoute")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeReplaceRoute(eci);
			} else if (nodeName.equals("ReplaceIndexedValue")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeReplaceIndexedValue(eci);
			} else if (nodeName.equals("ReplaceField")) {
				if (elementCount > 0) {
					err = writeBits(1, 1);        /* Another command follows. */
				}
				err = encodeReplaceField(eci);
			}
			if (err != 0 && err != 2 && commandErr == 0) {
				commandErr = err;
			}
			elementCount++;
		}
		/* Terminate the commandFrame. */
		err = writeBits(0, 1);
		
		/* Pad to the next byte boundary. */
		err = flushBits();
		if (commandErr != 0) {
			return commandErr;
		}
		
		return err;
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeReplaceField()                                                                                                                    *
	 ********************************************************************************************************************************************************/
	private int encodeReplaceField(ElementImpl replaceFieldNode) 
	{
		// Writes ReplaceField: the node ID, the field code, and the value in the form isSlotSet
		// chooses. The node must already be registered, since its type determines the field codes.
		// The ID bits are already written if the lookup fails.
		int err = 0;                        	/* Error return value. */
		int nid = -1;                        	/* Node ID of updatable node. */
		String value = null;                   	/* Field value to encode. */
		int nodeType = -1;                      /* ID codes for updatable node. */
		int inField = -1;          				/* Input value code. */
		String inFieldName = null;              /* Name for inField */
		
		// Read the attributes
		NamedNodeMap nam = replaceFieldNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String attributeValue = nam.item(i).getNodeValue();
			
			if (nodeName.equals("nodeId")) {
				nid = Integer.parseInt(attributeValue);
			} else if (nodeName.equals("inField")) {
				inField = Integer.parseInt(attributeValue);
			} else if (nodeName.equals("inFieldName")) {
				inFieldName = new String(attributeValue);
			} else if (nodeName.equals("value")) {
				value = new String(attributeValue);
			}
		}
		
		/* Encode a ReplaceField reference. */
		err = writeBits(2, 2);
		/* Encode a ReplaceField Value. */
		err = writeBits(1, 2);
		
		/* Encode the node ID reference. */
		err = writeBits(nid, nodeIdBits);
		
		/* There must be a node of this ID, or what are we replacing? */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == nid) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		if (nodeType < 0) {
			System.out.println("Error: Invalid node ID [" + nid + "]");
			return 1;
		}
		
		/* Find the in field value (infield was specified by its name.) */
		int maxLevelBits = TreeCodec.maxLevelBits(nodeType);
		// A non-empty inFieldName overrides a numeric inField. If the name matches no field, the
		// numeric value stays, -1 when absent.
		if (inFieldName != null && inFieldName.length() > 0) {
			/* Find inField by name. */
			for (int i = 0; i < maxLevelBits; i++) {
				if (BifsFieldNames.fieldName(nodeType, i).equals(inFieldName)) {
					inField = i;
					break;
				}
			}
		}
		if (inField < 0) {
			System.out.print("Error: Invalid in-field [" + inFieldName + "] for node [");
			System.out.println(BifsFieldNames.nodeName(nodeType) + "]");
			return 1;
		}
		
		/* Encode a field reference. */
		int lwb = -1;
		/* search for the correct int for the field */
		for (int i = 0; i < maxLevelBits; i++) {
			// The field index becomes its code: the position i where levelWidthAt(nodeType, i, 1)
			// equals inField, written in slotLevel(nodeType, 1) bits. If levelWidthAt(nodeType, 2,
			// 1) equals inField, the code written is 2.
			if (inField == TreeCodec.levelWidthAt(nodeType, i, 1)) {
				lwb = i;
				break;
			}
		}
		if (lwb < 0) {
			System.out.println("Error: Invalid field ID [" + inFieldName + "]");
			return 1;
		}
		/* Write the field ID code. */
		err = writeBits(lwb, TreeCodec.slotLevel(nodeType, 1));
		
		/* Encode a field value. */
		if (value == null) {
			System.out.println("Error: value not specified for field replacement.");
			return 1;
		}
		err = encodeField(replaceFieldNode, nodeType, inField, value, false, null);
		if (err != 0) {
			return err;              /* Error */
		}
		return err;
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeDeleteIndexedValue()                                                                                                              *
	 ********************************************************************************************************************************************************/
	private int encodeDeleteIndexedValue(ElementImpl deleteIndexedValueNode) {
		// Writes DeleteIndexedValue: node ID, field code, a 2-bit position code and, for code 0, a
		// 16-bit index.
		int err = 0;                        	/* Error return value. */
		int nid = -1;                        	/* Node ID of updatable node. */
		int nodeType = -1;                      /* ID codes for updatable node. */
		int inField = -1;           			/* Input value code. */
		int deletionPosition = 0;
		String inFieldName = null;              /* Name for inField */
		int position = -1;
		
		// Read the attributes
		NamedNodeMap nam = deleteIndexedValueNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String value = nam.item(i).getNodeValue();
			
			if (nodeName.equals("nodeId")) {
				nid = Integer.parseInt(value);
			} else if (nodeName.equals("inField")) {
				inField = Integer.parseInt(value);
			} else if (nodeName.equals("inFieldName")) {
				inFieldName = new String(value);
			} else if (nodeName.equals("deletionPosition")) {
				// A deletionPosition defaulted by the DTD is ignored. Without the attribute the
				// code is 0 and a 16-bit index follows; a missing position is -1 and is written as
				// 0xFFFF.
				if (((AttrImpl) deleteIndexedValueNode.getAttributeNode(nodeName)).getSpecified()) {
					deletionPosition = Integer.parseInt(value);
				}
			} else if (nodeName.equals("position")) {
				position = Integer.parseInt(value);
			}
		}

		/* Encode a DeleteIndexValue reference. */
		err = writeBits(1, 2);
		/* Encode a DeleteIndexValue value. */
		err = writeBits(2, 2);
		
		/* Encode the node ID reference. */
		err = writeBits(nid, nodeIdBits);

		/* Locate the target node type. */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == nid) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		
		if (nodeType < 0) {
			System.out.println("Error: Invalid node ID [" + nid + "]");
			return 1;
		}

		/* Find the in field by name. */
		int maxLevelBits = TreeCodec.maxLevelBits(nodeType);
		if (inFieldName != null && inFieldName.length() > 0) {
			for (int i = 0; i < maxLevelBits; i++) {
				if (BifsFieldNames.fieldName(nodeType, i).equals(inFieldName)) {
					inField = i;
					break;
				}
			}
		}
		if (inField < 0) {
			System.out.print("Error: Invalid in-field [" + inFieldName + "] for node [");
			System.out.println(BifsFieldNames.nodeName(nodeType) + "]");
			return 1;
		}

		/* Encode a field reference. */
		int lwb = -1;
		/* search for the correct int for the field */
		for (int i = 0; i < maxLevelBits; i++) {
			if (inField == TreeCodec.levelWidthAt(nodeType, i, 1)) {
				lwb = i;
				break;
			}
		}
		
		if (lwb < 0) {
			System.out.println("Error: Invalid field ID [" + inFieldName + "]");
			return 1;
		}
		
		/* Write the field ID code. */
		err = writeBits(lwb, TreeCodec.slotLevel(nodeType, 1));
		
		err = writeBits(deletionPosition, 2);
		/* An explicit index is only written for position code 0. */
		if (deletionPosition == 0) {
			err = writeBits(position, 16);
		}
		return err;
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeInsertIndexedValue()                                                                                                              *
	 ********************************************************************************************************************************************************/
	private int encodeInsertIndexedValue(ElementImpl insertIndexedValueNode) {
		// Writes InsertIndexedValue: node ID, field code, position code, a 16-bit index for code
		// 0, and one value. Only attributes written in the document are read. Defaults are node 0,
		// field 0 and code 3, which carries no index.
		int err = 0;                        	/* Error return/bytesWritten value. */
		String value = null;                    /* Encoded field value. */
		int nid = 0;                        /* Node ID of updatable node. */
		int nodeType = -1;                      /* ID codes for updatable node. */
		int inField = 0;           			/* Input value code. */
		int insertionPosition = 3;
		int position = -1;
		String inFieldName = "";                /* Name for inField */
		
		// Read the attributes
		NamedNodeMap nam = insertIndexedValueNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String attributeValue = nam.item(i).getNodeValue();
			
			if (((AttrImpl) insertIndexedValueNode.getAttributeNode(nodeName)).getSpecified()) {
				if (nodeName.equals("nodeId")) {
					nid = Integer.parseInt(attributeValue);
				} else if (nodeName.equals("inField")) {
					inField = Integer.parseInt(attributeValue);
				} else if (nodeName.equals("insertionPosition")) {
					insertionPosition = Integer.parseInt(attributeValue);
				} else if (nodeName.equals("position")) {
					position = Integer.parseInt(attributeValue);
				} else if (nodeName.equals("inFieldName")) {
					inFieldName = new String(attributeValue);
				} else if (nodeName.equals("value")) {
					value = new String(attributeValue);
				}
			}
		}
		
		/* Encode a InsertIndexedValue reference. */
		err = writeBits(0, 2);
		/* Encode a insertIndexedValue value. */
		err = writeBits(2, 2);
		
		/* Encode the node ID reference. */
		err = writeBits(nid, nodeIdBits);

		/* Locate the target node type. */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == nid) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		
		if (nodeType < 0) {
			System.out.println("Error: Invalid nodeID [" + nid + "]");
			return 1;
		}

		/* Find the inField by name. */
		int maxLevelBits = TreeCodec.maxLevelBits(nodeType);
		if (inFieldName != null && inFieldName.length() > 0) {
			for (int i = 0; i < maxLevelBits; i++) {
				if (BifsFieldNames.fieldName(nodeType, i).equals(inFieldName)) {
					inField = i;
					break;
				}
			}
		}
		if (inField < 0) {
			System.out.print("Error: Invalid in-field [" + inFieldName + "] for node [");
			System.out.println(BifsFieldNames.nodeName(nodeType) + "]");
			return 1;
		}

		/* Encode a field reference. */
		int lwb = -1;
		/* search for the correct int for the field */
		for (int i = 0; i < maxLevelBits; i++) {
			if (inField == TreeCodec.levelWidthAt(nodeType, i, 1)) {
				lwb = i;
				break;
			}
		}
		if (lwb < 0) {
			System.out.println("Error: Invalid field ID [" + inFieldName + "]");
			return 1;
		}
		
		/* Write the field ID code. */
		err = writeBits(lwb, TreeCodec.slotLevel(nodeType, 1));
		
		err = writeBits(insertionPosition, 2);
		/* An explicit index is only written for position code 0. */
		if (insertionPosition == 0) {
			err = writeBits(position, 16);
		} else if (insertionPosition != 2 && insertionPosition != 3) {
			System.out.println("Error: Invalid insertion position code [" + insertionPosition + "]");
			return 1;
		}
		
		if (value == null) {
			System.out.println("Error: value not specified for indexed value insertion.");
			return 1;
		}
		
		// promote true forces the bare form, whatever isSlotSet says for the field.
		err = encodeField(insertIndexedValueNode, nodeType, inField, value, true, null);

		if (err != 0) {
			return err;              /* Error */
		}
		return err;
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeReplaceIndexedValue()                                                                                                              
	 ********************************************************************************************************************************************************/
	private int encodeReplaceIndexedValue(ElementImpl replaceIndexedValueNode) {
		
		// Same layout as InsertIndexedValue with the 2 2 command code. replacementPosition
		// defaults to 0, so a 16-bit index is written unless the attribute says otherwise. Unlike
		// the insert, attributes defaulted by the DTD are read here.
		int err = 0;
		String value = null;				/* Field value to encode. */
		int nid = -1;						/* Node ID of updatable node. */
		int nodeType = -1;					/* ID codes for updatable node. */
		int inField = -1;					/* Input value code. */
		int replacementPosition = 0;
		int position = -1;
		String inFieldName = "";			/* Name for inField */
		
		// Read the attributes
		NamedNodeMap nam = replaceIndexedValueNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String attributeValue = nam.item(i).getNodeValue();
			
			if (nodeName.equals("nodeId")) {
				nid = Integer.parseInt(attributeValue);
			} else if (nodeName.equals("inField")) {
				inField = Integer.parseInt(attributeValue);
			} else if (nodeName.equals("replacementPosition")) {
				replacementPosition = Integer.parseInt(attributeValue);
			} else if (nodeName.equals("position")) {
				position = Integer.parseInt(attributeValue);
			} else if (nodeName.equals("inFieldName")) {
				inFieldName = new String(attributeValue);
			} else if (nodeName.equals("value")) {
				value = new String(attributeValue);
			}
		}

		/* Encode a ReplaceIndexedValue reference. */
		err = writeBits(2, 2);
		/* Encode a replaceIndexedValue value. */
		err = writeBits(2, 2);
		
		/* Encode the node ID reference. */
		err = writeBits(nid, nodeIdBits);

		/* Locate the target node type. */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == nid) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		
		if (nodeType < 0) {
			System.out.println("Error: Invalid node ID [" + nid + "]");
			return 1;
		}
			
		/* Find the in field by name. */
		int maxLevelBits = TreeCodec.maxLevelBits(nodeType);
		if (inFieldName != null && inFieldName.length() > 0) {
			for (int i = 0; i < maxLevelBits; i++) {
				if (BifsFieldNames.fieldName(nodeType, i).equals(inFieldName)) {
					inField = i;
					break;
				}
			}
		}
		if (inField < 0) {
			System.out.print("Error: Invalid in-field [" + inFieldName + "] for node [");
			System.out.println(BifsFieldNames.nodeName(nodeType) + "]");
			return 1;
		}

		/* Encode a Field Reference. */
		int lwb = -1;
		
		/* search for the correct int for the field */
		for (int i = 0; i < maxLevelBits; i++) {
			if (inField == TreeCodec.levelWidthAt(nodeType, i, 1)) {
				lwb = i;
				break;
			} 
		}
		if (lwb < 0) {
			System.out.println("Error: Invalid field ID [" + inFieldName + "]");
			return 1;
		}
		
		err = writeBits(lwb, TreeCodec.slotLevel(nodeType, 1));
		
		err = writeBits(replacementPosition, 2);
		/* An explicit index is only written for position code 0. */
		if (replacementPosition == 0) {
			err = writeBits(position, 16);
		} else if (replacementPosition != 2 && replacementPosition != 3) {
			System.out.println("Error: Invalid replacement position code [" + replacementPosition + "]");
			return 1;
		}
		
		System.out.println("Warning!  untested/incomplete encoding of SFField for " + "ReplaceIndexedValue command");
		if (value == null) {
			System.out.println("Error: value not specified for indexed value replacement.");
			return 1;
		}
		err = encodeField(replaceIndexedValueNode, nodeType, inField, value, true, null);
		
		if (err != 0) {
			return err;              /* Error */
		}
		return err;
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeDeleteNode()                                                                                                                      *
	 ********************************************************************************************************************************************************/
	private int encodeDeleteNode(ElementImpl deleteNode) {
		// Writes DeleteNode with its ID. The ID is not checked against the node table and is 0
		// when the attribute is absent.
		int nid = 0;                         /* Node ID of updatable node. */
		
		NamedNodeMap nam = deleteNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String value = nam.item(i).getNodeValue();
			
			if (nodeName.equals("nodeId")) {
				nid = Integer.parseInt(value);
			}
		}
		
		/* Encode a DeleteNode reference. */
		writeBits(1, 2);
		/* Encode a DeleteNode value. */
		writeBits(0, 2);
		/* Encode the node ID. */
		return writeBits(nid, nodeIdBits);
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeInsertNode()                                                                                                                      *
	 ********************************************************************************************************************************************************/
	private int encodeInsertNode(ElementImpl insertNode) {
		// Writes InsertNode: the parent ID, a 2-bit position code, an 8-bit index for code 0, and
		// each child element as a node. Codes 2 and 3 carry no index; code 1 returns 1 after the
		// code is written. The parent must be registered and have a field named "children", whose
		// levelOffset is passed to encodeNode.
		int err = 0;                        	/* Error return value. */
		int pid = 0;	                        /* Parent ID of new node */
		int curNtv = -1;	                    /* Node Type value. */
		int insertionPosition = 3;
		int position = -1;
		
		// Read the attributes
		NamedNodeMap nam = insertNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String value = nam.item(i).getNodeValue();
			
			if (nodeName.equals("parentId")) {
				pid = Integer.parseInt(value);
			} else if (nodeName.equals("insertionPosition")) {
				// An insertionPosition defaulted by the DTD is ignored, leaving code 3.
				if (((AttrImpl) insertNode.getAttributeNode(nodeName)).getSpecified()) {
					insertionPosition = Integer.parseInt(value);
				}
			} else if (nodeName.equals("position")) {
				position = Integer.parseInt(value);
			}
		}
		
		/* Encode a InsertNode reference. */
		writeBits(0, 2);
		/* Encode a insertnode value. */
		writeBits(0, 2);
		
		/* Encode the parent node ID reference. */
		writeBits(pid, nodeIdBits);
		
		// The index here is 8 bits wide, against 16 in the indexed value commands, so larger
		// positions are cut to their low 8 bits.
		err = writeBits(insertionPosition, 2);
		/* An explicit index is only written for position code 0. */
		if (insertionPosition == 0) {
			err = writeBits(position, 8);
		} else if (insertionPosition != 2 && insertionPosition != 3) {
			System.out.println("Error: Invalid insertion position code [" + insertionPosition + "]");
			return 1;
		}
		
		/* Locate the target node type. */
		int nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == pid) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		
		if (nodeType < 0) {
			System.out.println("Error: Invalid parent node ID [" + pid + "]");
			return 1;
		}
			
		/* Search the current node type for the "children" field. */
		int childrenLevel = -1;    
		int maxAddress = TreeCodec.maxLevelBits(nodeType);
		for (int inField = 0; inField < maxAddress; inField++) {
			if (BifsFieldNames.fieldName(nodeType, inField).equals("children")) {
				childrenLevel = inField;
				break;
			}
		}
		if (childrenLevel < 0) {
			String nodeName = BifsFieldNames.nodeName(nodeType);
			System.out.println("Error: Invalid parent node [" + nodeName + "]");
			return 1;
		}
			
		curNtv = TreeCodec.levelOffset(nodeType, childrenLevel);
		if (curNtv < 0) {
			String nodeName = BifsFieldNames.nodeName(nodeType);
			System.out.println("Error: Invalid parent node [" + nodeName + "]");
			return 1;
		}
		
		NodeList sChild = ((ParentNode)insertNode).getChildNodes();
		
		// Child elements follow one another with no separator bits, and only the result of the
		// last one is returned.
		for (int x2 = 0; x2 < sChild.getLength(); x2++) {
			Node tn = sChild.item(x2);
			
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
				
			ElementImpl e = (ElementImpl) tn;
			err = encodeNode(e, curNtv);
		}
		
		return err;
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeReplaceNode()                                                                                                                     *
	 ********************************************************************************************************************************************************/
	private int encodeReplaceNode(ElementImpl replaceNode) {
		
		// Writes ReplaceNode: the ID, then each child element as a node with the same constant t.
		// The ID is not looked up in the node table.
		int err = 0;                        /* Error return value. */
		int nodeId = 0;                         /* Node ID of updatable node. */
		
		// Read the attributes
		NamedNodeMap nam = replaceNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String value = nam.item(i).getNodeValue();
			
			if (nodeName.equals("nodeId")) {
				nodeId = Integer.parseInt(value);
			}
		}
		/* Encode a ReplaceNode reference. */
		writeBits(2, 2);
		/* Encode a replacenode value. */
		writeBits(0, 2);
		/* Encode the node ID reference. */
		err = writeBits(nodeId, nodeIdBits);
		
		int t = 30;
		NodeList children = ((ParentNode)replaceNode).getChildNodes();
		
		for (int x = 0; x < children.getLength(); x++) {
			Node tn = children.item(x);
			
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
				
			ElementImpl e = (ElementImpl) tn; 
			err = encodeNode(e, t);
		}
		return err;                   
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeDeleteRoute()                                                                                                                     *
	 ********************************************************************************************************************************************************/
	private int encodeDeleteRoute(ElementImpl deleteRouteNode) {
		// Writes DeleteRoute with the ID in routeIdBits bits. A missing routeId leaves 0; an
		// unparseable one returns 1 before any bits are written.
		int rid = 0;                         /* Route ID. */
		
		// Read the attributes
		NamedNodeMap nam = deleteRouteNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String value = nam.item(i).getNodeValue();
			
			if (nodeName.equals("routeId")) {
				try {
					rid = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid route ID [" + value + "]");
					return 1;
				}
			}
		}
		
		/* Encode a DeleteRoute reference. */
		writeBits(1, 2);
		/* Encode a DeleteRoute value. */
		writeBits(3, 2);
		/* Encode the route ID reference. */
		return writeBits(rid, routeIdBits);
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeInsertRoute()                                                                                                                     *
	 ********************************************************************************************************************************************************/
	private int encodeInsertRoute(ElementImpl insertRouteNode, boolean bRouteContext) {
		
		// Writes a route: optional route ID and name, then departure node and field, then arrival
		// node and field. Inside a scene route list (bRouteContext true) the 0 3 command code is
		// left out, because the list writes its own 1 bit before each route.
		String fromFieldName = null;         /* Name of departure field. */
		String toFieldName = null;           /* Name of arrival field.	 */
		String routeName = null;			/* for routeName attribute */
		
		int rid = -1;                        	/* Route ID. */
		int fromNode = -1;                   	/* Departure node ID. */
		int fromField = -1;                  /* Departure field ID. */
		int toNode = -1;                     /* Arrival node ID. */
		int toField = -1;                    /* Arrival field ID. */
		
		// Read the attributes
		NamedNodeMap nam = insertRouteNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String value = nam.item(i).getNodeValue();
			
			if (nodeName.equals("routeId")) {
				try {
					rid = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid route ID [" + value + "]");
				}
			} else if (nodeName.equals("name")) {
				routeName = value;
			} else if (nodeName.equals("departureNode")) {
				try {
					fromNode = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid departure node [" + value + "]");
				}
			} else if (nodeName.equals("departureFieldName")) {
				fromFieldName = value;
			} else if (nodeName.equals("departureField")) {
				try {
					fromField = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid departure field [" + value + "]");
				}
			} else if (nodeName.equals("arrivalNode")) {
				try {
					toNode = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid arrival node [" + value + "]");
				}
			} else if (nodeName.equals("arrivalField")) {
				try {
					toField = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid arrival field [" + value + "]");
				}
			} else if (nodeName.equals("arrivalFieldName")) {
				toFieldName = value;
			}
		}
		/* Outside a scene's route list, write the InsertRoute command code. */
		if(bRouteContext == false) {
			writeBits(0, 2);
			writeBits(3, 2);
		}
		/* If there is no route ID, write a zero bit. */
		if(rid < 0) {
			writeBits(0, 1);
		} else {
			/* Encode the route ID reference. */
			writeBits(1, 1);
			// Any route ID from 0 up is written, with a 1 bit in front. A missing or unparseable
			// routeId keeps -1 and gives the single 0 bit.
			writeBits(rid, routeIdBits);
			/* Write the name if needed. */
			if(useNames) {
				// Route names are written like node names: default-charset bytes without zero
				// bytes, then a 0 byte, which is written even when there is no name.
				if(routeName != null && routeName.length() > 0) {
					int i = 0;
					byte[] ch = routeName.getBytes();
					while(i < ch.length) {
						if( ch[i] != 0) {
							writeBits(ch[i], 8); /* Write a character. */
						}
						i++;
					}
				}
				writeBits(0, 8); /* Terminator. */			  
			}
		}
		
		/* Encode the departure node ID. */
		writeBits(fromNode, nodeIdBits);
		
		/* Locate the departure node type. */
		int nodeType = -1;
		// The departure ID is already written when this lookup runs. An unregistered node returns
		// 1 with those bits in the stream.
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == fromNode) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		
		if (nodeType < 0) {
			System.out.println("Error: Invalid departure node ID [" + fromNode + "]");
			return 1;
		}
		
		/* Check if there is a name for the departure field. */	
		int maxAddress = TreeCodec.maxLevelBits(nodeType);
		// A departure field name overrides a numeric departureField. An unmatched name leaves the
		// numeric value, -1 when absent.
		if (fromFieldName != null && fromFieldName.length() > 0){	
			for (int i = 0; i < maxAddress; i++){
				if (BifsFieldNames.fieldName(nodeType,i).equals(fromFieldName)){
					fromField = i;
					break;
				}
			}
		}
		if (fromField < 0){
			System.out.println("Error: Invalid departure field [" + fromFieldName + "]");
			return 1;
		}
		
		/* Find a matching field size. */ 
		int deptDestLWB = -1;
		// The field index becomes its code by finding the position i where levelWidthAt(nodeType,
		// i, 2) equals it. Departure fields use 2 as the last argument and arrival fields use 1,
		// and the levelWidthAt and slotLevel calls for one field must use the same value.
		for (int i = 0; i < maxAddress; i++){
			if (fromField == TreeCodec.levelWidthAt(nodeType,i,2)){
				deptDestLWB = i;
				break;
			}
		}
		if (deptDestLWB < 0){
			System.out.println("Error: Invalid departure field ID [" + fromFieldName + "]");
			return 1;
		}
		
		writeBits(deptDestLWB, TreeCodec.slotLevel(nodeType,2));
		
		/* Encode the arrival node ID. */
		writeBits(toNode, nodeIdBits);
		
		/* Locate the arrival node type. */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++){
			if (nodeIds[s] == toNode){	 
				nodeType = nodeTypes[s];
				break;
			}
		}
		
		if (nodeType < 0){
			System.out.println("Error: Invalid arrival node ID [" + toNode + "]");
			return 1;
		}
		
		/* Check if there is a name for the arrival field. */	
		maxAddress = TreeCodec.maxLevelBits(nodeType);
		if (toFieldName != null && toFieldName.length() > 0){
			for (int i = 0; i < maxAddress; i++){
				if (BifsFieldNames.fieldName(nodeType,i).equals(toFieldName)){
					toField = i;
					break;
				}
			}
		}
		if (toField < 0){
			System.out.println("Error: Invalid arrival field [" + toFieldName + "]");
			return 1;
		}
		
		/* Find a matching field size. */ 
		deptDestLWB = -1;
		for (int i = 0; i < maxAddress; i++){
			if (toField == TreeCodec.levelWidthAt(nodeType,i,1)){
				deptDestLWB = i;
				break;
			}
		}
		if (deptDestLWB < 0){
			System.out.println("Error: Invalid arrival field ID [" + toFieldName + "]");
			return 1;
		}
		
		return writeBits(deptDestLWB, TreeCodec.slotLevel(nodeType,1));
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeReplaceRoute()                                                                                                                    *
	 ********************************************************************************************************************************************************/
	private int encodeReplaceRoute(ElementImpl replaceRouteNode) {
		
		// Writes ReplaceRoute: the route ID with no presence bit, then departure and arrival as in
		// encodeInsertRoute. A missing routeId is written as -1, cut to routeIdBits ones.
		String fromFieldName = null;         	/* Name of departure field. */
		String toFieldName = null;           	/* Name of arrival field.	 */
		int rid = -1;                        	/* Route ID. */
		int fromNode = -1;                   	/* Departure node ID. */
		int fromField = -1;                  /* Departure field ID. */
		int toNode = -1;                     /* Arrival node ID. */
		int toField = -1;                    /* Arrival field ID. */
		
		// Read the attributes
		NamedNodeMap nam = replaceRouteNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String value = nam.item(i).getNodeValue();
			
			if (nodeName.equals("routeId")) {
				try {
					rid = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid route ID [" + value + "]");
					return 1;
				}
			} else if (nodeName.equals("departureNode")) {
				try {
					fromNode = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid departure node ID [" + value + "]");
				}
			} else if (nodeName.equals("departureField")) {
				try {
					fromField = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid departure field [" + value + "]");
				}
			} else if (nodeName.equals("departureFieldName")) {
				fromFieldName = value;
			} else if (nodeName.equals("arrivalNode")) {
				try {
					toNode = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid arrival node ID [" + value + "]");
				}
			} else if (nodeName.equals("arrivalField")) {
				try {
					toField = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid arrival field [" + value + "]");
				}
			} else if (nodeName.equals("arrivalFieldName")) {
				toFieldName = value;
			}
		}
		
		/* Encode a ReplaceRoute reference. */
		writeBits(2, 2);
		/* Encode a ReplaceRoute value. */
		writeBits(3, 2);
			
		/* Encode the route ID reference. */
		writeBits(rid, routeIdBits);
		
		/* Encode the departure node ID. */
		writeBits(fromNode, nodeIdBits);
		
		/* Locate the departure node type. */
		int nodeType = -1;
		for (int s = 0; s < nodeCount; s++){
			if (nodeIds[s] == fromNode){
				nodeType = nodeTypes[s];
				break;
			}
		}
		if (nodeType < 0){
			System.out.println("Error: Invalid departure node ID [" + fromNode + "]");
			return 1;
		}
		
		/* Check if there is a name for the departure field. */	
		int maxAddress = TreeCodec.maxLevelBits(nodeType);
		if (fromFieldName != null && fromFieldName.length() > 0){	
			for (int i = 0; i < maxAddress; i++){
				if (BifsFieldNames.fieldName(nodeType,i).equals(fromFieldName)){
					fromField = i;
					break;
				}
			}
		}
		if (fromField < 0){
			System.out.println("Error: Invalid departure field [" + fromFieldName + "]");
			return 1;
		}
		
		/* Find a matching field size. */ 
		int deptDestLWB = -1;
		for (int i = 0; i < maxAddress; i++){
			if (fromField == TreeCodec.levelWidthAt(nodeType,i,2)){
				deptDestLWB = i;
				break;
			}
		}
		if (deptDestLWB < 0){
			System.out.println("Error: Invalid departure field ID [" + fromFieldName + "]");
			return 1;
		}
		
		writeBits(deptDestLWB, TreeCodec.slotLevel(nodeType,2));
		
		/* Encode the arrival node ID. */
		writeBits(toNode, nodeIdBits);
		
		/* Locate the arrival node type. */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++){
			if (nodeIds[s] == toNode){
				nodeType = nodeTypes[s];
				break;
			}
		}
		
		if (nodeType < 0){
			System.out.println("Error: Invalid arrival node ID [" + toNode + "]");
			return 1;
		}
		
		/* Check if there is a name for the arrival field. */	
		maxAddress = TreeCodec.maxLevelBits(nodeType);
		if (toFieldName != null && toFieldName.length() > 0){
			for (int i = 0; i < maxAddress; i++){
				if (BifsFieldNames.fieldName(nodeType,i).equals(toFieldName)){
					toField = i;
					break;
				}
			}
		}
		if (toField < 0){
			System.out.println("Error: Invalid arrival field [" + toFieldName + "]");
			return 1;
		}
		
		/* Find a matching field size. */ 
		deptDestLWB = -1;
		for (int i = 0; i < maxAddress; i++){
			if (toField == TreeCodec.levelWidthAt(nodeType,i,1)){
				deptDestLWB = i;
				break;
			}
		}
		
		if (deptDestLWB < 0){
			System.out.println("Error: Invalid arrival field ID [" + toFieldName + "]");
			return 1;
		}
		
		return writeBits(deptDestLWB, TreeCodec.slotLevel(nodeType,1));
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeRoutes()                                                                                                                          *
	 ********************************************************************************************************************************************************/
	private int encodeRoutes(ElementImpl routesNode) {
		
		// Writes a 1 bit before each Route child and skips other elements. The caller writes the
		// bit that announces routes and the closing 0.
		int err = 0;                         /* Error return value. */
		
		NodeList children = ((ParentNode)routesNode).getChildNodes();
		
		for (int i = 0 ; i < children.getLength(); i++) {
			Node tn = children.item(i);
			
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
				
			ElementImpl e = (ElementImpl) children.item(i);
			
			if (e.getNodeName().equals("Route")) {
				writeBits(1, 1);    /* Another route follows. */
				err = encodeInsertRoute(e, true);
			}
		}
		return err;
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeScene()                                                                                                                           *
	 ********************************************************************************************************************************************************/
	private int encodeScene(ElementImpl sceneNode) {
		// Writes ReplaceScene: the 3 code and six 0 bits, the USENAMES bit, a 0 bit for no PROTOs,
		// one scene node, and the scene route list.
		int routesNum = 0;                       /* Have routes been started? */
		int nodeErr = 0;                         /* Result of the scene node. */
		String nodeName;
		String useNamesValue = "false";
		
		// Read the attributes
		NamedNodeMap nam = sceneNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			nodeName = nam.item(i).getNodeName();
			String value = nam.item(i).getNodeValue();
			
			if (nodeName.equals("USENAMES")) {
				useNamesValue = value;
			}
		}
		/* Set the USENAMES directive in the encoder. */
		if (useNamesValue.equals("true")) {
			// useNames is encoder state. It stays in force for every node and route written after
			// this scene, in this and later frames, until another scene sets it. Only the exact
			// value "true" turns it on.
			useNames = true;
		} else {
			useNames = false;
		}
		
		/* Encode a sceneReplace reference. */
		writeBits(3, 2);
		writeBits(0, 6);
		/* Encode the "USENAMES" field by itself. */
		if(useNames)
			writeBits(1, 1);
		else
			writeBits(0, 1);
		
		/* Warn about Protos. */
		NodeList children = ((ParentNode)sceneNode).getChildNodes();
		
		// PROTO elements only print a warning; the 0 bit below is written whether or not any
		// exist.
		for (int i = 0 ; i < children.getLength(); i++ ) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE
					&& ((ElementImpl) children.item(i)).getNodeName().equals("PROTO")) {
				System.out.println("Warning: PROTO Nodes not yet implemented.");
			}
		}
		/* No PROTO nodes. */
		writeBits(0, 1);      
		
		/* Append the single ordinary node of the scene. */
		int sceneNodeFound = 0;
		
		// The first element that is not Routes, InsertRoute or PROTO is the scene node, written
		// with the constant 27. Further such elements print an error and are not written. A scene
		// without one prints an error and writes no node bits. Neither case changes the return
		// value.
		for(int i = 0 ; i < children.getLength(); i++ )	{
			Node tn = children.item(i);
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
				
			ElementImpl e = (ElementImpl) children.item(i);
			nodeName = e.getNodeName();
				
			if (nodeName.equals("Routes") || nodeName.equals("InsertRoute") || nodeName.equals("PROTO")) {
				continue;
			} else if (sceneNodeFound != 0) {
					System.out.println("Error: node=[" + nodeName + "]: Multiple scene nodes not permitted.");
			} else {
				sceneNodeFound = 1;
				/* Encode the current scene node. */
				nodeErr = encodeNode(e, 27);
			}
		}
		
		if (sceneNodeFound == 0) {
			System.out.println("Error: The scene has no nodes.");
		}
		
		/* Append the scene wide routes. */
		for (int i = 0 ; i < children.getLength(); i++ ) {
			Node tn = children.item(i);
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
				
			ElementImpl e = (ElementImpl) children.item(i);
			
			nodeName = e.getNodeName();		
			// The route list is either empty or a 1 bit followed by entries that each start with a
			// 1 bit; the final 0 ends it in both cases. Routes and InsertRoute children can be
			// mixed in document order. Two InsertRoute children write 1 1 route 1 route 0.
			if (nodeName.equals("Routes")) {
				if (routesNum == 0) {
					routesNum = 1;
					writeBits(1, 1);    /* Routes follow. */
				}
				encodeRoutes(e);
			} else if (nodeName.equals("InsertRoute")) {
				if (routesNum == 0) {
					routesNum = 1;
					/* Routes follow. */
					writeBits(1, 1);
					/* Another route follows. */
					writeBits(1, 1);
				} else {
					writeBits(1, 1);
				}
				encodeInsertRoute(e, true);
			}
		}
		
		/* Terminate the scene route block. */
		int err = writeBits(0, 1);
		return nodeErr != 0 ? nodeErr : err;
	}


	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeRoute()                                                                                                                           *
	 ********************************************************************************************************************************************************/
	private int encodeRoute(ElementImpl routeNode) {
		// Writes one Route of a scene's Routes list, with no command code; the caller writes the 1
		// bit before it. The attributes are fromNode, fromField, toNode, toField and their Name
		// forms. A non-numeric node or field value throws NumberFormatException.
		String fromFieldName = null;         	/* Name of departure field. */
		String toFieldName = null;           	/* Name of arrival field.	 */
		int rid = -1;                        /* Route ID. */
		int fromNode = -1;                   /* Departure node ID. */
		int fromField = -1;                  /* Departure field ID. */
		int toNode = -1;                     /* Arrival node ID. */
		int toField = -1;                    /* Arrival field ID. */
		
		// Read the attributes
		NamedNodeMap nam = routeNode.getAttributes();
		for (int i = 0; i < nam.getLength(); i++) {
			String nodeName = nam.item(i).getNodeName();
			String value = nam.item(i).getNodeValue();
			
			if (nodeName.equals("routeId")) {
				try {
					rid = Integer.parseInt(value);
				} catch (Exception ex) {
					System.out.println("Error: invalid route ID [" + value + "]");
				}
			} else if (nodeName.equals("fromNode")) {
				fromNode = Integer.parseInt(value);
			} else if (nodeName.equals("fromField")) {
				fromField = Integer.parseInt(value);
			} else if (nodeName.equals("fromFieldName")) {
				fromFieldName = value;
			} else if (nodeName.equals("toNode")) {
				toNode = Integer.parseInt(value);
			} else if (nodeName.equals("toField")) {
				toField = Integer.parseInt(value);
			} else if (nodeName.equals("toFieldName")) {
				toFieldName = value;
			}
		}
		
		// Only IDs above 0 are written here, so routeId 0 gives the same single 0 bit as no ID.
		if(rid > 0) {		
			/* Route ID present. */
			writeBits(1, 1);
			writeBits(rid, routeIdBits);
		} else {
			writeBits(0, 1);
		}
		
		/* Encode the departure node ID. */
		writeBits(fromNode, nodeIdBits);
		
		/* Locate the departure node type. */
		int nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == fromNode) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		
		if (nodeType < 0){
			System.out.println("Error: Invalid from-node ID [" + fromNode + "]");
			return 1;
		}
		
		/* Check if there is a name for the departure field. */	
		int maxAddress = TreeCodec.maxLevelBits(nodeType);
		if (fromFieldName != null && fromFieldName.length() > 0) {	
			for (int i = 0; i < maxAddress; i++) {
				if (BifsFieldNames.fieldName(nodeType,i).equals(fromFieldName)){
					fromField = i;
					break;
				}
			}
		}
		if (fromField < 0) {
			System.out.println("Error: Invalid from-field [" + fromFieldName + "]");
			return 1;
		}
		
		/* Find a matching field size. */ 
		int deptDestLWB = -1;
		for (int i = 0; i < maxAddress; i++){
			if (fromField == TreeCodec.levelWidthAt(nodeType,i,2)){
				deptDestLWB = i;
				break;
			}
		}
		if (deptDestLWB < 0) {
			System.out.println("Error: Invalid from-field ID [" + fromFieldName + "]");
			return 1;
		}
		
		writeBits(deptDestLWB, TreeCodec.slotLevel(nodeType,2));
	
		/* Encode the arrival node ID. */
		writeBits(toNode, nodeIdBits);
		
		/* Locate the arrival node type. */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == toNode) {	 
				nodeType = nodeTypes[s];
				break;
			}
		}
		if (nodeType < 0) {
			System.out.println("Error: Invalid to-node ID [" + toNode + "]");
			return 1;
		}
		
		/* Check if there is a name for the arrival field. */	
		maxAddress = TreeCodec.maxLevelBits(nodeType);
		if (toFieldName != null && toFieldName.length() > 0) {
			for (int i = 0; i < maxAddress; i++) {
				if (BifsFieldNames.fieldName(nodeType,i).equals(toFieldName)) {
					toField = i;
					break;
				}
			}
		}
		if (toField < 0) {
			System.out.println("Error: Invalid to-field [" + toFieldName + "]");
			return 1;
		}
		
		/* Find a matching field size. */ 
		deptDestLWB = -1;
		for (int i = 0; i < maxAddress; i++) {
			if (toField == TreeCodec.levelWidthAt(nodeType,i,1)) {
				deptDestLWB = i;
				break;
			}
		}
		if (deptDestLWB < 0) {
			System.out.println("Error: Invalid to-field ID [" + toFieldName + "]");
			return 1;
		}
		
		return writeBits(deptDestLWB, TreeCodec.slotLevel(nodeType,1));
	}

	/********************************************************************************************************************************************************
	 * BifsEncoder::encodeCommandFrames()                                                                                                                   *
	 ********************************************************************************************************************************************************/
	 public int encodeCommandFrames(int frameSize, int startNodeCode, double[] frameTiming, int[] frameByteSizeArray) {
			// Entry point. Encodes every commandFrame child of the document element in document
			// order, starting at the first free slot of frameTiming. For each frame it stores the
			// time in frameTiming and the byte length in frameByteSizeArray at the same index.
			// Returns 1 on a bad configuration or a stream position of -1; otherwise returns the
			// result of the first frame that failed, or 0.
			int err = 0;                         /* Error return value. */
			String nodeName;
			String value;
			
			// frameTiming must hold a negative entry at or after the first free slot, or the
			// unbounded scan runs off the array. encodeFrameTiming sets -1 after each slot it
			// fills, which keeps this true between calls.
			int nextEmptyFramePosition = 0;

			/* Find the next empty frame location. */
			while (frameTiming[nextEmptyFramePosition] >= 0.0) {
				nextEmptyFramePosition++;
			}

			ElementImpl documentElement = (ElementImpl) this.document.getDocumentElement();
			NodeList children = documentElement.getChildNodes();
			
			// if maxNodes is not set, read the config
			if (maxNodes < 1) {
				// The configuration is read and the node table allocated only while maxNodes is
				// below 1. After that maxNodes stays set, so later calls keep the node IDs already
				// registered. Without a bifsConfig element both widths keep 10.
				for (int i = 0 ; i < children.getLength(); i++ )
				{
					Node tChild = children.item(i);
					if (tChild.getNodeType() != Node.ELEMENT_NODE)
					{
						continue;
					}
					ElementImpl childElement = (ElementImpl) tChild;
					if (childElement.getNodeName().equals("bifsConfig"))
					{
						NamedNodeMap nam = childElement.getAttributes();
						// Read the attributes
						for (int ai = 0; ai < nam.getLength(); ai++) {
							nodeName = nam.item(ai).getNodeName();
							value = nam.item(ai).getNodeValue();
							if (nodeName.equals("nodeIdBits")) {
								nodeIdBits = Integer.valueOf(value);
							} else if (nodeName.equals("routeIdBits")) {
								routeIdBits = Integer.valueOf(value);
							}
						}
					}
				}
				// validate config
				if (nodeIdBits < 1)
				{
					// nodeIdBits outside 1..32 returns 1 before allocation. maxNodes stays 0, so
					// the next call reads the configuration again.
					return 1;
				} else if (nodeIdBits > 32) {
					return 1;
				}
				// setup arrays
				maxNodes = 1 << nodeIdBits;
				
				// reset node count
				nodeCount = 0;
				// With the default 10 node ID bits, maxNodes is 1024, one slot for each possible
				// ID.
				this.nodeIds = new int[maxNodes];
				this.nodeTypes = new int[maxNodes];
			}

			/* Encode the series of time stamped frames from the document into the stream. */
			for (int i = 0; i < children.getLength(); i++) {
				Node tChild = children.item(i);
				if (tChild.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				ElementImpl childElement = (ElementImpl) tChild;

				if (childElement.getNodeName().equals("commandFrame")) {
					// Every frame ends with flushBits, so no bits are pending at either end, and
					// the difference of byte positions is the exact size of the frame.
					long startPos = stream.position();	// get the box starting position
					
					if (startPos == -1)
					{
						return 1;
					}

					int frameErr = encodeFrameTiming(childElement, nextEmptyFramePosition, frameTiming);
					if (err == 0) {
						err = frameErr;
					}

					long endPos = stream.position();	// get the box final position
					
					if (endPos == -1)
					{
						return 1;
					}
					// save byte size of this frame
					frameByteSizeArray[nextEmptyFramePosition] = (int)(endPos - startPos);

					/* Increment to next frame. */
					nextEmptyFramePosition++;
				}
			}

			return err;
		}
		
		/********************************************************************************************************************************************************
		 * Bifs::encodeNode()                                                                                                                                   *
		 ********************************************************************************************************************************************************/
		private int encodeNode(ElementImpl bifsChild, int fileOffsetB4) {
			// Writes one node: a reuse bit, then either the referenced ID or the type code, an
			// optional ID and name, and a presence bit per field with its value. fileOffsetB4 is
			// passed to TreeCodec.slotValue and levelValue to get the width and value of the type
			// code.
			int err = 0; 		               /* Error/final bytesWritten return value. */
			String nodeName = bifsChild.getNodeName();   /* Element name of the node. */
			String nodeDefName = null;         /* Value of the "name" attribute. */
			int nodeType = -1;                      /* Node type number. */
			int nid = -1;                       /* Node ID. */

			// A nodeRef counts only when written in the document; a default from the DTD does not.
			// The element is then written as a reference, a 1 bit and the ID in nodeIdBits bits,
			// and its fields and children are not written. An unparseable nodeRef prints an error
			// and writes -1, cut to all ones, then returns 1; an empty one writes -1 as well.
			Attr attributeElement = bifsChild.getAttributeNode("nodeRef");

			/* Extract the nodeRef. */
			if (attributeElement != null && ((AttrImpl) attributeElement).getSpecified()) {

				String value = bifsChild.getAttribute("nodeRef");

				/* Encode a reused node. */
				writeBits(1, 1);
				
				if (value.equals("?")) {
					System.out.println("Error: " + nodeName + ": Unrecognized nodeRef value for reused node.");
					return 1;
				}
				int tmpint = -1;
				int refErr = 0;
				if (value != null && value.length() > 0) {
					try {
						tmpint = new Integer(value).intValue();
					} catch (Exception ex) {
						System.out.println("Error: invalid nodeRef value [" + value + "]");
						refErr = 1;
					}
				}

				err = writeBits(tmpint, nodeIdBits);
				return refErr != 0 ? refErr : err;
			}

			/* This node is not reused so write a bit for this. */
			writeBits(0, 1);

			/* Determine the nodeType. */
			int maxDepth = TreeCodec.maxDepth();
			int typeCount = TreeCodec.levelMask(maxDepth);
			
			// The type is the first index whose name equals the element name. Indexes from 0 to
			// levelMask(maxDepth) - 1 are searched.
			for (int i = 0; i < typeCount; i++) {
				if (nodeName.equals(BifsFieldNames.nodeName(i))) {
					nodeType = i;
					break;
				}
			}
			
			if (nodeType == -1) {
				System.out.println("Error: Unknown node name [" + nodeName + "]");
				return 2;                    /* Reported only; the frame does not fail. */
			}
			
			/* Find the level holding this node type, writing zeros for each level passed. */
			int rtValue = 0;
			int levelBits = 0;
			// Walks levels 1 to maxDepth. While the type is not below a level's levelMask, zero
			// bits of that level's width are written and the next level is tried. The first level
			// that holds the type gets the code from levelValue in its width. The lookup above
			// only finds types below levelMask(maxDepth), so the loop always stops by the last
			// level.
			for (int i = 0; i < maxDepth; i++) {
				rtValue = i + 1;
				int levelCount = TreeCodec.levelMask(rtValue);
				levelBits = TreeCodec.slotValue(rtValue, fileOffsetB4);
				if (nodeType < levelCount) {
					break;
				}
				writeBits(0, levelBits);
			}
			
			/* Encode the nodeType. */
			writeBits(TreeCodec.levelValue(rtValue, fileOffsetB4, nodeType), levelBits);
			
			int maxAddress = TreeCodec.maxLevelBits(nodeType);
			String[] nodeFieldValues = new String[maxAddress];
			
			NamedNodeMap namBifsChild = bifsChild.getAttributes();
			for (int i = 0; i < namBifsChild.getLength(); i++) {
				String attributeName = namBifsChild.item(i).getNodeName();
				String value;
				// Attributes defaulted by the DTD, and the literal values "null" and "none", count
				// as absent. "NodeId" with a capital N registers the node, and "name" is kept for
				// USENAMES output. Any other attribute fills the field of the same name; names
				// that match no field are dropped.
				if (((AttrImpl) bifsChild.getAttributeNode(attributeName)).getSpecified()) {
					value = bifsChild.getAttribute(attributeName);
				} else {
					value = null;
				}
				if (value != null && !value.equals("null") && !value.equals("none")) {
					if (attributeName.equals("NodeId")) {
						nid = Integer.parseInt(value);
						int s;
						// An ID already in the table takes this node's type, so encoding the same
						// node twice adds nothing. A full table returns 1 before this node's ID
						// bits are written.
						for (s = 0; s < nodeCount && nid != nodeIds[s]; s++) {
						}
						if (s < nodeCount) {
							nodeTypes[s] = nodeType;
						}
						if (s == nodeCount) {
							/* Register a new updatable node. */
							if (nodeCount < maxNodes) {
								nodeIds[nodeCount] = nid;
								nodeTypes[nodeCount] = nodeType;
								nodeCount++;
							} else {
								System.out.println("Error: too many updaetable nodes...");
								return 1;
							}
						}
					} else if (attributeName.equals("name")) {
						nodeDefName = value;		/* store the name */
					} else {
						/* Find the field of this attribute. */
						for (int j = 0; j < maxAddress; j++) {
							if (BifsFieldNames.fieldName(nodeType, j).equals(attributeName)) {
								nodeFieldValues[j] = new String(value);
								break;
							}
						}
					}
				}
			}

			/*
			 *  Encode the nodeId if present.
			 */
			if(nid < 0) {
				err = writeBits(0, 1);
			} else {
				writeBits(1, 1);  /* ID exists.  */
				writeBits(nid, nodeIdBits);
				
				/* Write the name if needed. */
				if(useNames) {
					// With USENAMES on, the name follows the ID as default-charset bytes with zero
					// bytes left out, then a 0 byte. Leaving out zero bytes keeps the terminator
					// unique. An ID without a name still gets the 0 byte.
					if(nodeDefName != null && nodeDefName.length() > 0) {
						int i = 0;
						byte[] ch = nodeDefName.getBytes();
						while(i < ch.length) {
							if(ch[i] != 0) {
								writeBits(ch[i], 8); // write a character 
							}
							i++;
						}
					}
					writeBits(0, 8); // Terminator
				}
			}

			err = writeBits(1, 1);

			int childNodeCount = ((ParentNode)bifsChild).getChildNodes().getLength();
			boolean childNodeIncluded[] = null;
			
			// getChildNodes also counts text nodes, so whitespace between child elements is enough
			// to exceed 1. The array is shared by all fields of this node, so each child element
			// is written at most once across them.
			if (childNodeCount > 1) {
				childNodeIncluded = new boolean[childNodeCount];
				for (int z = 0; z < childNodeCount; z++) {
					childNodeIncluded[z] = false;
				}
			}

			// Fields are visited in index order, and the bits must follow that order. A field
			// whose levelOffsetAt(nodeType, y, 0) is -1 gets no bit at all. Every other field
			// writes 1 and its value, or 0 when its attribute is missing or empty. A failing field
			// ends the node at once.
			for (int y = 0; y < maxAddress; y++) {                /* We process fields in this order!!! */
				if (TreeCodec.levelOffsetAt(nodeType, y, 0) == -1) {
					continue;
				}

				String value = nodeFieldValues[y];
				
				if (value != null && value.length() > 0) {
					writeBits(1, 1);           /* Field present. */			
					err = encodeField(bifsChild, nodeType, y, value, false, childNodeIncluded);
					if (err != 0) {
						return err;
					}
				} else {
					err = writeBits(0, 1);           /* Field absent. */
				}
			}
			return err;
		}

	/********************************************************************************************************************************************************
	 * Bifs::flushBits()                                                                                                                                   *
	 ********************************************************************************************************************************************************/
	private int flushBits() {
		// Pushes out a partial byte filled with zero bits on the low side, so 3 pending bits 101
		// become 10100000. Nothing is written when no bits are pending. Afterwards the stream is
		// byte aligned, which the frame sizes in encodeCommandFrames rely on.
		int err = 0;                        /* Error return value. */
		if (pendingBitCount > 0) {
			if(pendingBitCount < 8) {
				/* Pad the last byte with zeros. */
				pendingBits <<= (8-pendingBitCount);
			}
			err = stream.writeByte(pendingBits);
		}
		/* Reset buffer for re-use. */
		pendingBits = 0;
		pendingBitCount = 0;
		return err;
	}

	
	/********************************************************************************************************************************************************
	 * Bifs::writeBits()                                                                                                                                    *
	 ********************************************************************************************************************************************************/
	private int writeBits(int value, int bitCount) {
		// Appends the low bitCount bits of value to the stream, most significant bit first. Whole
		// bytes go out as soon as they fill. Between calls pendingBitCount stays in 0..7 and
		// pendingBits holds only that many low bits. A bitCount of 0 writes nothing, and a
		// bitCount above 32 returns 1 without writing.
		int err = 0;
		int bitPopCount,tmpBits,remainder;
		
		if(bitCount > 32) {
			return 1;
		}
		// For widths below 32 the bits above bitCount are cleared, so negative and oversize values
		// are cut to their low bits. Value 13 with bitCount 3 leaves 5 (binary 101), and -1 with
		// bitCount 3 leaves 7. Width 32 skips this step because a shift by 32 in Java is a shift
		// by 0.
		if(bitCount < 32) {
			/* Keep only the low bitCount bits of the value. */
			remainder = (value >> bitCount) << bitCount;
			value -= remainder;                             
		}
		
		/* Write out whole bytes. */
		while (bitCount > 7) {
			bitCount -= 8;
			// Takes the top 8 of the remaining bits. For a negative 32-bit value the first byte
			// comes out negative and is lifted into 0..255 just below.
			bitPopCount = value >> bitCount;
			value -= (bitPopCount << bitCount);
			if(bitPopCount < 0) {
				bitPopCount += 256;
			}
			// The new byte is appended under the pending bits, and the top 8 of the combined
			// pendingBitCount + 8 bits are split off and written, so this loop leaves
			// pendingBitCount unchanged. Example: 3 pending bits 101 followed by byte 0xAB give
			// 10110101011; 0xB5 is written and 011 stays pending.
			pendingBits = pendingBits << 8;
			pendingBits += bitPopCount;
			/* Split off the full byte; the pending bits stay behind. */
			tmpBits = pendingBits >> pendingBitCount;
			pendingBits -= (tmpBits << pendingBitCount);
			err = stream.writeByte(tmpBits);
		}
		
		/* Fewer than 8 bits remain. */
		if(bitCount > 0) {
			// The tail is buffered only if the byte writes above reported no error.
			if(err == 0) {
				pendingBits = (pendingBits << bitCount) + value;
				pendingBitCount += bitCount;
				
				// Once the buffer reaches 8 bits, the top 8 go out and at most 7 stay, which keeps
				// the 0..7 bound.
				if(pendingBitCount > 7) {
					pendingBitCount -= 8;
					bitPopCount = pendingBits >> pendingBitCount;
					pendingBits -= (bitPopCount << pendingBitCount);
					err = stream.writeByte(bitPopCount);
				}
			}
		}
		
		return err;
	}
		
	/********************************************************************************************************************************************************
	 * Bifs::writeUtf8Char()                                                                                                                                   *
	 ********************************************************************************************************************************************************/
	private int writeUtf8Char(int oneUnicodePoint) {
		// Writes one code point as UTF-8, lead byte first and then the continuation bytes from
		// most to least significant. Each continuation byte is built from the low 6 bits before
		// the shift, and the nested branches write them on the way out, which puts them in that
		// order. Example: 0xE9 gives 0xC3 then 0xA9; 0x20AC gives 0xE2, 0x82, 0xAC.
		int err = 0; 
		/* Determine the encoded bytes required. */
		if ((oneUnicodePoint & 0xFFFFFF80) == 0) {
			/* Single byte. */
			err = writeBits(oneUnicodePoint, 8);
		} else {
			// The number of bytes chosen here must agree with utf8ContinuationCount, because the
			// string encoders announce a byte count from it before these bytes are written.
			int utf8String0 = (oneUnicodePoint & 0x3F) + 0x80;
			oneUnicodePoint >>= 6;
			if ((oneUnicodePoint & 0xFFFFFFE0) == 0) {
				/* Encode This Unicode Character in Two Bytes. */
				oneUnicodePoint += 0xC0;
				writeBits(oneUnicodePoint, 8);
			} else {
				int utf8String1 = (oneUnicodePoint & 0x3F) + 0x80;
				oneUnicodePoint >>= 6;
				if ((oneUnicodePoint & 0xFFFFFFF0) == 0) {
					/* Encode This Unicode Character in Three Bytes. */
					oneUnicodePoint += 0xE0;
					writeBits(oneUnicodePoint, 8);
				} else {
					int utf8String2 = (oneUnicodePoint & 0x3F) + 0x80;
					oneUnicodePoint >>= 6;
					if ((oneUnicodePoint & 0xFFFFFFF8) == 0) {
						/* Encode This Unicode Character in 4 Bytes. */
						oneUnicodePoint += 0xF0;
						writeBits(oneUnicodePoint, 8);
					} else {
						int utf8String3 = (oneUnicodePoint & 0x3F) + 0x80;
						oneUnicodePoint >>= 6;
						if ((oneUnicodePoint & 0xFFFFFFFC) == 0) {
							/* Encode This Unicode Character in 5 Bytes. */
							oneUnicodePoint += 0xF8;
							writeBits(oneUnicodePoint, 8);
						} else {
							int utf8String4 = (oneUnicodePoint & 0x3F) + 0x80;
							oneUnicodePoint >>= 6;
							oneUnicodePoint &= 1;
							/* Encode This Unicode Character in 6 Bytes. */
							oneUnicodePoint += 0xFC;
							writeBits(oneUnicodePoint, 8);
							writeBits(utf8String4, 8);
						}
						writeBits(utf8String3, 8);
					}
					writeBits(utf8String2, 8);
				}
				writeBits(utf8String1, 8);
			}
			err = writeBits(utf8String0, 8);
		}
		return err;
	}

	/********************************************************************************************************************************************************
	 * Bifs::encodeNodeField()                                                                                                                              *
	 * Registers the updatable nodes inside a node-valued field without writing any bits.                                                                   *
	 ********************************************************************************************************************************************************/
	private int encodeNodeField(ElementImpl node, int nodeType, int i, String value, boolean promote, boolean[] includedChild) {
		// Scan-pass counterpart of case 8 in encodeField. It writes no bits and calls
		// encodeNodeBody on the children a node-valued field would write, matching them by name in
		// the same way, so their IDs are registered. Other data types do nothing.
		int err = 0;				/* Error/bytesWritten Return value. */
		int dataType = TreeCodec.levelWidth(nodeType, i);
		boolean elementPromote = promote;

		if (promote == false) {
			elementPromote = TreeCodec.isSlotSet(nodeType, i);
		}

		if (dataType == 8 && value != null) {
			int currentPos = 0;
			/* Skip leading spaces or quotes. */
			int strLen = value.length();
			if (strLen > 0) {
				while (currentPos < strLen) {
					if (value.charAt(currentPos) != ' ' && value.charAt(currentPos) != '"') {
						break;
					}
					currentPos++;
				}
			}
			NodeList children = ((ParentNode) node).getChildNodes();
			int childCount = children.getLength();
			if (!elementPromote) {
				if (currentPos >= strLen) {
					return err;
				}
				if (value.endsWith(" ") == false) {
					value += ' ';
				}
				for (int k = currentPos; k < value.length(); k++) {
					if (value.charAt(k) == ' ') {
						String nodeName = value.substring(currentPos, k);
						currentPos = k + 1;
						// nodeId: tokens refer to existing nodes and register nothing.
						if (!nodeName.startsWith("nodeId:")) {
							for (int c = 0; c < childCount; c++) {
								if (children.item(c).getNodeType() == Node.ELEMENT_NODE) {
									ElementImpl e = (ElementImpl) children.item(c);
									String childName = e.getNodeName();
									if ((includedChild == null || !includedChild[c])
											&& (childName.equals(nodeName) || childName.equals("ReusedNode"))) {
										err = encodeNodeBody(e);
										if (includedChild != null) {
											includedChild[c] = true;
										}
										break;
									}
								}
							}
						}
					}
				}
				return err;
			}
			if (currentPos >= strLen) {
				return err;
			}
			String nodeName = value.substring(currentPos, strLen);
			int firstSpacePos = nodeName.indexOf(" ");
			if (firstSpacePos > 0) {
				nodeName = nodeName.substring(0, firstSpacePos);
			}
			if (!nodeName.startsWith("nodeId:")) {
				for (int c = 0; c < childCount; c++) {
					if (children.item(c).getNodeType() == Node.ELEMENT_NODE) {
						ElementImpl e = (ElementImpl) children.item(c);
						String childName = e.getNodeName();
						if ((includedChild == null || !includedChild[c])
								&& (childName.equals(nodeName) || childName.equals("ReusedNode"))) {
							err = encodeNodeBody(e);
							if (includedChild != null) {
								includedChild[c] = true;
							}
							return err;
						}
					}
				}
				return err;
			}
		}
		return err;
	}

	/********************************************************************************************************************************************************
	 * Bifs::encodeReplaceFieldValue()                                                                                                                      *
	 ********************************************************************************************************************************************************/
	private int encodeReplaceFieldValue(ElementImpl node) {
		// Scan pass for ReplaceField: registers the IDs inside the node-valued field being
		// replaced. The target must already be registered, either from an earlier frame or from a
		// command earlier in this scan.
		int nodeId = 0;                          /* Node ID of updatable node. */
		int inField = 0;                          /* Input value code. */
		int nodeType;                        /* Index for nodeType. */
		String value = null;                     /* Field value. */
		String inFieldName = null;               /* Name for inField */

		// Read the attributes
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String attributeName = attributes.item(i).getNodeName();
			String attributeValue = attributes.item(i).getNodeValue();
			if (attributeName.equals("nodeId")) {
				nodeId = Integer.parseInt(attributeValue);
			} else if (attributeName.equals("inField")) {
				inField = Integer.parseInt(attributeValue);
			} else if (attributeName.equals("inFieldName")) {
				inFieldName = new String(attributeValue);
			} else if (attributeName.equals("value")) {
				value = new String(attributeValue);
			}
		}

		/* There must be a node of this ID, or what are we replacing? */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == nodeId) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		if (nodeType < 0) {
			System.out.println("Error: Invalid node ID [" + nodeId + "]");
			return 1;  /* Error */
		}
		
		/* Find the in field value (infield was specified by its name.) */
		int maxAddress = TreeCodec.maxLevelBits(nodeType);
		if (inFieldName != null && inFieldName.length() > 0) {	/* Find inField by name. */
			for (int i = 0; i < maxAddress; i++) {
				if (BifsFieldNames.fieldName(nodeType, i).equals(inFieldName)) {
					inField = i;
					break;
				}
			}
		}
		if (inField < 0) {
			System.out.print("Error: Invalid in-field [" + inFieldName + "] for node [");
			System.out.println(BifsFieldNames.nodeName(nodeType) + "]");
			return 1;  /* Error */
		}
		
		return encodeNodeField(node, nodeType, inField, value, false, null);
	}
	
	/********************************************************************************************************************************************************
	 * Bifs::encodeInsertIndexedField()                                                                                                                   *
	 ********************************************************************************************************************************************************/
	private int encodeInsertIndexedField(ElementImpl node) {
		// Scan pass for InsertIndexedValue. promote is true, so only the first name in the value
		// is followed.
		int nodeId = 0;                          /* Node ID of updatable node. */
		int inField = 0;                          /* Input value code. */
		int nodeType;                        /* Index for nodeType.     */
		String value = null;                     /* Field value. */
		String inFieldName = "";                 /* Name for inField */
		
		// Read the attributes
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String attributeName = attributes.item(i).getNodeName();
			String attributeValue = attributes.item(i).getNodeValue();
			if (attributeName.equals("nodeId")) {
				nodeId = Integer.parseInt(attributeValue);
			} else if (attributeName.equals("inField")) {
				inField = Integer.parseInt(attributeValue);
			} else if (attributeName.equals("inFieldName")) {
				inFieldName = new String(attributeValue);
			} else if (attributeName.equals("value")) {
				value = new String(attributeValue);
			}
		}

		/* Locate the target node type. */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == nodeId) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		
		if (nodeType < 0) {
			System.out.println("Error: Invalid nodeID [" + nodeId + "]");
			return 1;  /* Error */
		}

		/* Find the inField by name. */
		int maxAddress = TreeCodec.maxLevelBits(nodeType);
		if (inFieldName != null && inFieldName.length() > 0) {	
			for (int i = 0; i < maxAddress; i++) {
				if (BifsFieldNames.fieldName(nodeType,i).equals(inFieldName)) {
					inField = i;
					break;
				}
			}			
		}
		
		if (inField < 0) {
			System.out.print("Error: Invalid in-field [" + inFieldName + "] for node [");
			System.out.println(BifsFieldNames.nodeName(nodeType) + "]");
			return 1;  /* Error */
		}
		
		return encodeNodeField(node, nodeType, inField, value, true, null);
	}
	
	/********************************************************************************************************************************************************
	 * Bifs::encodeReplaceIndexedField()                                                                                                                    *
	 ********************************************************************************************************************************************************/
	private int encodeReplaceIndexedField(ElementImpl ReplaceIndexedValue) {
		// Scan pass for ReplaceIndexedValue, following only the first name in the value, as the
		// insert does.
		int nodeId = 0;                          /* Node ID of updatable node. */
		int inField = 0;                          /* Input value code. */
		int nodeType;                        /* Index for nodeType.     */
		String value = null;                     /* Field value. */
		String inFieldName = "";                 /* Name for inField */
		
		// Read the attributes
		NamedNodeMap attributes = ReplaceIndexedValue.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String nodeName = attributes.item(i).getNodeName();
			String attributeValue = attributes.item(i).getNodeValue();
			
			if (nodeName.equals("nodeId")) {
				nodeId = Integer.parseInt(attributeValue);
			} else if (nodeName.equals("inField")) {
				inField = Integer.parseInt(attributeValue);
			} else if (nodeName.equals("inFieldName")) {
				inFieldName = new String(attributeValue);
			} else if (nodeName.equals("value")) {
				value = new String(attributeValue);
			}
		}
		/* Locate the target node type. */
		nodeType = -1;
		for (int s = 0; s < nodeCount; s++) {
			if (nodeIds[s] == nodeId) {
				nodeType = nodeTypes[s];
				break;
			}
		}
		if (nodeType < 0) {
			System.out.println("Error: Invalid node ID [" + nodeId + "]");
			return 1;  /* Error */
		}
		/* Find the in field by name. */
		int maxAddress = TreeCodec.maxLevelBits(nodeType);
		if (inFieldName != null && inFieldName.length() > 0) {	/* Find inField by name. */
			for (int i = 0; i < maxAddress; i++) {
				if (BifsFieldNames.fieldName(nodeType,i).equals(inFieldName)) {
					inField = i;
					break;
				}
			}
		}
		
		if (inField < 0) {
			System.out.print("Error: Invalid in-field [" + inFieldName + "] for node [");
			System.out.println(BifsFieldNames.nodeName(nodeType) + "]");
			return 1;  /* Error */
		}
		
		System.out.println("Warning!  untested/incomplete encoding of SFField for ReplaceIndexedValue command (scan)");
		return encodeNodeField(ReplaceIndexedValue, nodeType, inField, value, true, null);
	}
	
	/********************************************************************************************************************************************************
	 * Bifs::encodeInsertNodeChild()                                                                                                                        *
	 ********************************************************************************************************************************************************/
	private int encodeInsertNodeChild(ElementImpl node) {
		// Scan pass for InsertNode: registers IDs in every child element. parentId is only parsed,
		// so a non-numeric value throws before any command of this frame is written.
		int err = 0;                         /* Error/bytesWritten Return value. */
		
		// Read the attributes
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String nodeName = attributes.item(i).getNodeName();
			String value = attributes.item(i).getNodeValue();
			
			if (nodeName.equals("parentId")) {
				/* The parent ID must be a number. */
				Integer.parseInt(value);
			}
		}
		NodeList children = ((ParentNode)node).getChildNodes();
		
		for (int i = 0 ; i < children.getLength(); i++ ) {
			Node tn = children.item(i);
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			
			ElementImpl e = (ElementImpl) children.item(i);
			err = encodeNodeBody(e);
		}
		return err;
	}
	
	/********************************************************************************************************************************************************
	 * Bifs::encodeReplaceNodeChild()                                                                                                                       *
	 ********************************************************************************************************************************************************/
	private int encodeReplaceNodeChild(ElementImpl ReplaceNode) {
		// Scan pass for ReplaceNode: registers IDs in every child element. A non-numeric nodeId
		// throws here, before the frame's commands are written.
		int err = 0;                         /* Error/bytesWritten Return value. */
		
		// Read the attributes
		NamedNodeMap attributes = ReplaceNode.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String nodeName = attributes.item(i).getNodeName();
			String value = attributes.item(i).getNodeValue();
			
			if (nodeName.equals("nodeId")) {
				/* The node ID must be a number. */
				Integer.parseInt(value);
			}
		}
		NodeList children = ((ParentNode)ReplaceNode).getChildNodes();
		for (int i = 0 ; i < children.getLength(); i++ ) {
			Node tn = children.item(i);
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			
			ElementImpl e = (ElementImpl) children.item(i);
			err = encodeNodeBody(e);
		}
		return err;
	}
	
	/********************************************************************************************************************************************************
	 * Bifs::encodeReplaceScene()                                                                                                                           *
	 ********************************************************************************************************************************************************/
	private int encodeReplaceScene(ElementImpl node) {
		// Scan pass for ReplaceScene: registers IDs in each child except Routes and InsertRoute.
		int err = 0;                         /* Error/bytesWritten Return value. */
		String nodeName;

		NodeList children = ((ParentNode)node).getChildNodes();
		
		for (int i = 0 ; i < children.getLength(); i++ ) {
			Node tn = children.item(i);
			if (tn.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			
			ElementImpl e = (ElementImpl) children.item(i);
			nodeName = e.getNodeName();
			if (!nodeName.equals("Routes") && !nodeName.equals("InsertRoute")) {
				/* Register the updatable nodes of this element. */
				err = encodeNodeBody(e);
			}
		}
		return err;
	}
		
	/********************************************************************************************************************************************************
	 * Bifs::encodeNodeBody()                                                                                                                               *
	 ********************************************************************************************************************************************************/
	private int encodeNodeBody(ElementImpl xmtNode) {
		// Registers the "NodeId" of a node and, through its node-valued fields, the IDs of nested
		// nodes, without writing bits. Nodes with a nodeRef register nothing.
		int err = 0;                         /* Error/bytesWritten Return value. */
		int nodeType = -1;                  /* Type of the xmt node. */
		int numAttributes;                        /* Number of fields of this node type. */
		
		String nodeName = xmtNode.getNodeName();
		NamedNodeMap attributes = xmtNode.getAttributes();
		Attr attributeElement = xmtNode.getAttributeNode("nodeRef");
		
		if (attributeElement != null && ((AttrImpl) attributeElement).getSpecified()) {
			/* Reused nodes have nothing to register. */
			return err;
		}
		
		/* Identify the node type from this element's node name. */
		int typeCount = TreeCodec.levelMask(TreeCodec.maxDepth());
		for (int i = 0; i < typeCount; i++) {
			if (nodeName.equals(BifsFieldNames.nodeName(i))) {
				nodeType = i;
				break;
			}
		}
		if (nodeType == -1) {
			System.out.println("ERROR: Unknown node name: [" + nodeName + "]");
			return 1;  /* Error */
		}

		numAttributes = TreeCodec.maxLevelBits(nodeType);
		String nodeFieldValues[] = new String[numAttributes];

		// Read the attributes
		for (int i = 0; i < attributes.getLength(); i++) {
			String attributeName = attributes.item(i).getNodeName();
			String value;
			if (((AttrImpl) xmtNode.getAttributeNode(attributeName)).getSpecified()) {
				value = xmtNode.getAttribute(attributeName);
			} else {
				value = null;
			}
			if (value != null && !value.equals("null") && !value.equals("none")) {
				if (!attributeName.equals("NodeId")) {
					/* Find the field of this attribute. */
					for (int j = 0; j < numAttributes; j++) {
						if (BifsFieldNames.fieldName(nodeType,j).equals(attributeName)) {
							nodeFieldValues[j] = new String(value);
							break;
						}
					}
					continue;
				}
				// Entries are appended only for IDs not yet in the table; encodeNode sets the type
				// of an existing entry when it writes the node. A full table returns 1.
				int nid = Integer.parseInt(value);
				int s;
				for (s = 0; s < nodeCount && nid != nodeIds[s]; s++) {
				}
				if (s < nodeCount) {
					continue;
				}
				if (nodeCount >= maxNodes) {
					System.out.println("Error: too many updateable nodes...");
					return 1;  /* Error */
				}
				nodeIds[nodeCount] = nid;
				nodeTypes[nodeCount] = nodeType;
				nodeCount++;
			}
		}
		
		int numXmtChildren = ((ParentNode)xmtNode).getChildNodes().getLength();
		boolean includedChild[] = null;
		// As in encodeNode, the array exists only for more than one child node and spans all
		// fields of this node, so each child is matched once.
		if (numXmtChildren > 1) {
			includedChild = new boolean[numXmtChildren];
			for (int i = 0; i < numXmtChildren; i++) {
				includedChild[i] = false;
			}
		}
		/* Scan the node-valued fields for nested updatable nodes. */
		for (int i = 0; i < numAttributes; i++) {
			// The same fields are skipped as in encodeNode, which keeps both passes on the same
			// children.
			if (TreeCodec.levelOffsetAt(nodeType,i,0) == -1) {
				continue;
			}
			String value = nodeFieldValues[i];
			if(value != null && value.length() > 0) { 
				err = encodeNodeField(xmtNode, nodeType, i, value, false, includedChild);
				if (err != 0) {
					return err;  /* Error */
				}
			}
		}
		
		return err;
	}

}
