/*
 * Turns a bit stream read through an SdsmCommandDecoder into a tree of DOM elements. decodeNode
 * reads one node record, registers any node id in the reader's node table, and hands the node's
 * fields to decodeNodeFields (several passes, follows nested nodes) or decodeFields (one pass,
 * plain values only), chosen by node class. decodeNodeFields saves the reader position and replays
 * the same bits on each pass. The shared passCount field tells nested calls which pass is running:
 * elements are created only when it exceeds 1, and attribute text is written only while the output
 * flag handed down as noDecode is true. decodeField splits each field into single or multivalued
 * and nested-node or plain-value forms; nested nodes recurse into decodeNode, and plain values go
 * through decodeFieldAttribute or decodeFieldValues and decodeSingleValue. setDocument must have
 * supplied a Document before any pass with passCount above 1, and setNodeIdBits or configure sets
 * the node id width.
 */
package unnamed;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Decodes binary encoded nodes and their field values
 * into DOM elements.
 */
public class BinaryNodeDecoder {
  /**
   * Lowercase hex digit strings indexed by nibble value, 0 through 15.
   */
  public static final String[] hexDigits = {
    "0", "1", "2", "3", "4", "5", "6", "7",
    "8", "9", "a", "b", "c", "d", "e", "f"};
  /**
   * Factory for every element this class creates, in decodeNode, decodeField and
   * decodeScriptField.
   */
  private Document document = null;
  /**
   * Bit width of node ids, read after the named-node flag in decodeNode and for each reused-node
   * reference in decodeField.
   */
  private int nodeIdBits = 0;
  private int dataBits = 0;
  /**
   * When true, a nested node of class 47 ends decoding with status 1 before any of its fields are
   * read.
   */
  private boolean meshEnabled = false;
  private boolean useDefaults = false;
  /**
   * When true, a named node's id is followed by a name made of 8-bit characters and ended by a
   * zero byte.
   */
  private boolean useNames = false;
  /**
   * Output setting: decodeNodeFields uses it as the attribute flag on every pass except the last,
   * and decodeFields uses it unless passCount is 1.
   */
  private boolean outputEnabled = true;
  /**
   * Number of passes the next decodeNodeFields call makes, and while a pass runs, the 1-based
   * number of that pass; decodeNode and the reused-node branches create elements only when it is
   * above 1.
   */
  private int passCount = 2;
  private int counter = 0;
  /**
   * Supplies bits, the three position fields decodeNodeFields saves and restores, the node id
   * table decodeNode fills, and decodeCommand for buffer fields.
   */
  private SdsmCommandDecoder reader = null;

  public BinaryNodeDecoder( SdsmCommandDecoder r ) {
    reader = r;
  }

  /**
   * Sets the id width and also clears the data width, mesh and defaults settings, so calling it
   * after configure undoes those; always returns 0.
   */
  public int setNodeIdBits( int n ) {
    nodeIdBits = n;
    dataBits = 0;
    meshEnabled = false;
    useDefaults = false;
    return 0;
  }

  /**
   * Sets all four decoding options in one call; always returns 0.
   */
  public int configure( int n, int m, boolean mesh, boolean defaultsEnabled ) {
    nodeIdBits = n;
    dataBits = m;
    meshEnabled = mesh;
    useDefaults = defaultsEnabled;
    return 0;
  }

  public int setUseNames( boolean enabled ) {
    useNames = enabled;
    return 0;
  }

  public int setDocument( Document d ) {
    document = d;
    return 0;
  }

  /**
   * Output on gives two passes per node (attributes on the first, child elements on the second);
   * output off gives one pass in which decodeNode creates no element and field bits are only
   * consumed.
   */
  public int setOutputEnabled( boolean enabled ) {
    outputEnabled = enabled;
    if ( outputEnabled ) {
      passCount = 2;
    } else {
      passCount = 1;
    }
    return 0;
  }



  /**
   * Decode the field values of a node in a single pass.
   *
   * @return the status of the last decoded field plus 4
   */
  private int decodeFields( Element node, int level ) {
    int status = 0;
    // Text is written only when output is on and the call is not part of a single pass; with
    // passCount 1, decodeNode made no element for this node, so node is null.
    boolean outputOn = outputEnabled;
    if ( passCount == 1 ) {
      outputOn = false;
    }

    // The first bit picks the layout: 1 means one presence bit per field slot, 0 means a list of
    // field codes.
    int flag = reader.readBits( 1 );
    boolean indexed = ( flag == 1 );

    if ( indexed ) { // use field index
      // The node type gives how many field slots to walk.
      int numFields = TreeCodec.maxLevelBits( level );

      for ( int n = 0; n < numFields; n++ ) {
        // Only slots for which hasSlot is true carry a presence bit; the short-circuit && means
        // other slots consume no bits at all.
        if ( TreeCodec.hasSlot( level, n ) && reader.readBits( 1 ) == 1 ) {
          // A set slot is decoded into one attribute, otherwise as a list of values; neither path
          // reads nested node records.
          boolean isAttr = TreeCodec.isSlotSet( level, n );
          int dataType = TreeCodec.levelWidth( level, n );
          String fieldName = BifsFieldNames.fieldName( level, n );

          if ( isAttr ) {
            status = decodeFieldAttribute( node, dataType, outputOn,
                                           fieldName );
          } else {
            status = decodeFieldValues( node, dataType, outputOn, fieldName );
          }
          // A failed field is only reported and the loop goes on; the next field overwrites
          // status, unlike decodeNodeFields, which stops at the first failure.
          if ( status != 0 ) {
            System.out.println( "Error: Failed to decode " +
                                fieldName + " field for " +
                                BifsFieldNames.nodeName( level ) + " node." );
          }
        }
      } // for each possible field

    } else {  // not indexed, use field code

      // decode fields until the end flag is set
      flag = reader.readBits( 1 );
      // The end flag comes before each field code as well, so a node with no coded fields costs
      // the single bit 1.
      boolean endFlag = ( flag == 1 );

      while ( !endFlag ) {
        // Every field code has the width stored for slot 0 of this node type; n is then replaced
        // by the field index that levelWidthAt maps the code to.
        int n = 0;  // field index
        int max = TreeCodec.slotLevel( level, n );
        int code = 0;  // field code
        // A width of 0 reads no bits and leaves code at 0.
        if ( max > 0 ) {
          code = reader.readBits( max );
          if ( code < 0 ) {
            System.out.println( "Error: Invalid field code [" + code + "]" +
                                " for node type [" + level + "]" );
            return 1;
          }
        }
        // An exception from the code lookup is reported as an invalid code; returning 1 here skips
        // the added 4, and decodeNode passes the 1 on unchanged.
        try {
          n = TreeCodec.levelWidthAt( level, code, 0 );
        } catch ( Exception e ) {
          System.out.println( "Error: Invalid field code [" + code + "]" +
                              " for node type [" + level + "]" );
          return 1;
        }
        boolean isAttr = TreeCodec.isSlotSet( level, n );
        int dataType = TreeCodec.levelWidth( level, n );
        String fieldName = BifsFieldNames.fieldName( level, n );

        if ( isAttr ) {
          status = decodeFieldAttribute( node, dataType, outputOn, fieldName );
        } else {
          status = decodeFieldValues( node, dataType, outputOn, fieldName );
        }
        if ( status != 0 ) { // decode error
          System.out.println( "Error: Failed to decode " +
              fieldName + " field for " +
              BifsFieldNames.nodeName( level ) + " node." );
        }

        // Each field is followed by the next end flag; 1 ends the node.
        flag = reader.readBits( 1 );
        endFlag = ( flag == 1 );
      } // while more fields to decode
    }

    // Adding 4 marks a single-pass result; decodeNode clears that bit again, so 4 becomes 0 and 5
    // becomes 1.
    status += 4;
    return status;
  } // decodeFields



  /**
   * Decode an encoded script field attribute.
   *
   * @return a descriptive string, always marked with a bad status
   */
  private String decodeEncodedScript( boolean enabled ) {
    // Reads no bits; the returned text always contains STATUS=BAD after a leading space, which
    // decodeFieldAttribute and decodeFieldValues turn into status 1 for every script value.
    String result = " EncodedScript:";

    System.out.println( "EncodedScript decoding not yet implemented." );
    result += " STATUS=BAD";

    return result;
  } // decodeEncodedScript


  /**
   * Decode a single or multivalued field of a node.
   */
  public int decodeField( Element node,
                          int nodeType,
                          int fieldNum,
                          boolean noDecode,
                          boolean IN,
                          boolean isAttr) {
    int status = 0;

    // Name and data type both come from the node type and field number; data type 8 marks a field
    // that holds nodes.
    String fieldName = BifsFieldNames.fieldName( nodeType, fieldNum );
    int dataType = TreeCodec.levelWidth( nodeType, fieldNum );


    // A true isAttr from the caller forces single-valued decoding; otherwise the field table
    // decides.
    if ( !isAttr ) {
      isAttr = TreeCodec.isSlotSet( nodeType, fieldNum );
    }

    if ( isAttr ) {
      if ( dataType == 8 ) { // SFNode
        // With IN set, the field name goes to inFieldName and the child's class name later goes to
        // value instead of an attribute named after the field.
        if ( noDecode && IN ) {
          node.setAttribute( "inFieldName", fieldName );
        }

        // childType is used to resolve the child's code and is passed on as decodeNode's
        // nodeVersion argument.
        int childType = TreeCodec.levelStart( nodeType, fieldNum );
        // A 1 bit means a reference to a node given an id earlier; a 0 bit means a node encoded
        // inline.
        int flag = reader.readBits( 1 );
        boolean indexed = ( flag == 1 );

        if ( !indexed ) {
          int code = 0;
          int ver = 0;     // node version
          int maxLevel = TreeCodec.maxDepth();
          // Version loop: for ver 1, 2 and so on, read a code whose width is slotValue(ver,
          // childType); a code of 0 moves on to the next version, so a 0 at ver 1 followed by 5 at
          // ver 2 resolves to code 5 in version 2. A width of 0 reads nothing and also moves on;
          // passing maxDepth is an error.
          while ( code == 0 ) {
            ver++;
            if ( ver > maxLevel ) {
              System.out.println( "Error: Invalid node version " +
                                  ver + " for SFNode field [" +
                                  fieldName + "]" );
              return 1;
            }

            int max = TreeCodec.slotValue( ver, childType );
            if ( max > 0 ) {
              code = reader.readBits( max );
            }
          } // while resolving node version
          // Maps version and code to a node class; a negative result means the code names no node.
          int n = TreeCodec.levelIndex( ver, childType, code );

          if ( n < 0 ) {
            System.out.println( "Error: Invalid child node for SFNode field [" +
                fieldName + "]" );
            return 1;
          }

          // With output on, the parent records the child's class name as an attribute.
          if ( noDecode ) {
            String nodeStr = BifsFieldNames.nodeName( n );

            if ( IN ) {
              node.setAttribute( "value", nodeStr );
            } else {
              node.setAttribute( fieldName, nodeStr );
            }
          }

          // node type 47 needs the 3d mesh encoding
          if ( meshEnabled && n == 47 ) {
            System.out.println( "Warning: 3d mesh encoding not yet " +
                                "implemented." );
            return 1;
          }
          // The child record is decoded on every pass, so its bits are consumed even when
          // passCount is 1 and no element is made; the child's fields go to the child's element,
          // not to this node.
          status = decodeNode( node, n, childType );
          if ( status != 0 ) {
            System.out.println( "Error: Failed to decode " +
                BifsFieldNames.nodeName( n ) +
                " child node for SFNode field [" +
                fieldName + "]" );
            return status;
          }
          return status;
        } else { // found reference to predefined node
          // Read the saved node id
          int id = reader.readBits( nodeIdBits );

          // A reference reads only nodeIdBits bits and does not consult the node table; the id is
          // copied to nodeRef as read.
          if ( noDecode ) {
            if ( IN ) {
              node.setAttribute( "value", "ReusedNode" );
            } else {
              node.setAttribute( fieldName, "ReusedNode" );
            }
          }
          // In the pass that creates the node elements, so that the children keep their order
          if ( passCount > 1 ) {
            Element eltNode = document.createElement( "ReusedNode" );
            node.appendChild( eltNode );
            eltNode.setAttribute( "nodeRef", String.valueOf( id ) );
          }
        }
      } else { // decode simple field value

        // Single-valued plain field: with IN set the text goes to a value attribute and the field
        // name to inFieldName.
        if ( IN ) {
          if ( node != null ) {
            node.setAttribute( "inFieldName", fieldName );
          }
          status = decodeFieldAttribute( node, dataType, noDecode, "value" );
        } else {
          status = decodeFieldAttribute( node, dataType, noDecode, fieldName );
        }
        // The status is reported here and returned; decodeNodeFields then stops the node at this
        // field.
        if ( status != 0 ) {
          System.out.println( "Error: Failed to decode " +
              fieldName + " field for " +
              BifsFieldNames.nodeName( nodeType ) +
                    " node." );
        }
      } // end of simple field type
    } else {
      // Multivalued node field: each child's class name, or ReusedNode for a reference, is
      // gathered into nodeStr with spaces between and written once after the list.
      if ( dataType == 8 ) { // SFNode
        // Decode a multivalued node field
        String nodeStr = null;
        if ( noDecode ) {
          nodeStr = "";
          if ( IN ) {
            node.setAttribute( "inFieldName", fieldName );
          }
        }
        reader.readBits( 1 ); // leading flag bit, not used here

        // Decode a list ended by a stop flag or a counted list of nodes
        int flag1 = reader.readBits( 1 );
        // A 1 bit selects a list in which every item is followed by a stop bit; a 0 bit selects a
        // counted list.
        boolean bounded = ( flag1 == 1 );
        if ( bounded ) {
          // decode until stop flag encountered
          int flag2 = reader.readBits( 1 );
          // The stop bit is also read before the first item, so an empty list is the bits 1 then
          // 1.
          boolean stopDecoding = ( flag2 == 1 );
          while ( !stopDecoding ) {
            // childType depends only on the field, so it is the same for every item.
            int childType = TreeCodec.levelStart( nodeType, fieldNum );

            int flag = reader.readBits( 1 );
            boolean indexed = ( flag == 1 );
            if ( !indexed ) {
              int code = 0;
              int ver = 0;      // node version
              int maxLevel = TreeCodec.maxDepth();
              // Same version loop as the single node case: a code of 0 moves to the next version.
              while ( code == 0 ) {
                ver++;
                if ( ver > maxLevel ) {
                  System.out.println( "Error: Invalid node version " +
                                      ver + " for MFNode field [" + fieldName +
                                      "]" );
                  return 1;
                }

                int max = TreeCodec.slotValue( ver, childType );
                if ( max > 0 ) {
                  code = reader.readBits( max );
                }
              } // while resolving node version

              // This list form checks the code against levelCount before the lookup; the counted
              // form below catches an exception from the lookup instead.
              if ( code < 0 || code > TreeCodec.levelCount( ver, childType ) ) {
                System.out.println( "Error: Invalid node code for " +
                                    "MFNode field [" + fieldName + "]" );
                return 1;
              }

              int n = TreeCodec.levelIndex( ver, childType, code );
              if ( n < 0 ) {
                System.out.println( "Error: Invalid child node for MFNode field [" +
                    fieldName + "]" );
                return 1;
              }

              if ( noDecode ) {
                String tmp = BifsFieldNames.nodeName( n );
                nodeStr += tmp;
              }

              if ( meshEnabled && n == 47 ) {
                System.out.println( "Warning: 3d mesh encoding not yet " +
                                    "implemented." );
                return 1;
              }
              // A failing child ends the whole field with its status; the items already decoded
              // stay in the tree.
              status = decodeNode( node, n, childType );
              if ( status != 0 ) {
                System.out.println( "Error: Failed to decode " +
                    BifsFieldNames.nodeName( n ) +
                    " child node for SFNode field [" +
                    fieldName + "]" );
                return status;
              }
            } else {     // found reference to predefined node
              // Read the saved node id
              int id = reader.readBits( nodeIdBits );

              // References add ReusedNode to the list text; the element is created only on a pass
              // above 1.
              if ( noDecode ) {
                nodeStr += "ReusedNode";
              }
              if ( passCount > 1 ) {
                Element eltNode = document.createElement( "ReusedNode" );
                node.appendChild( eltNode );
                eltNode.setAttribute( "nodeRef", String.valueOf( id ) );
              }
            } // else indexed branch

            // See if finished decoding a sequence of nodes
            int flag3 = reader.readBits( 1 );
            // A stop bit of 1 ends the list; otherwise a space separates the next name.
            stopDecoding = ( flag3 == 1 );
            if ( !stopDecoding && noDecode ) {
                nodeStr += " ";
            }
          } // while sequential node encoding
        } else {
          // Counted list: a 5-bit width, then the count in that many bits; for width 3 and bits
          // 101, five items follow.
          int bitSize = reader.readBits( 5 );
          int count = reader.readBits( bitSize );

          for ( int i = 0; i < count; i++ ) {
            // Spaces go before every item except the first, giving the same text as the stop-bit
            // form.
            if ( i > 0 && noDecode ) {
              nodeStr += " ";
            }

            int childType = TreeCodec.levelStart( nodeType, fieldNum );

            int flag = reader.readBits( 1 );
            boolean indexed = ( flag == 1 );
            if ( !indexed ) {
              int code = 0;
              int ver = 0;      // node version
              int maxLevel = TreeCodec.maxDepth();
              while ( code == 0 ) {
                ver++;
                if ( ver > maxLevel ) {
                  System.out.println( "Error: Invalid node version " +
                                      ver + " for MFNode field [" +
                                      fieldName + "]" );
                  return 1;
                }

                int max = TreeCodec.slotValue( ver, childType );
                if ( max > 0 ) {
                  code = reader.readBits( max );
                }
              } // while resolving node ver

              int n;
              // The lookup may throw for a code outside its table; the handler prints the field,
              // the item's position in the list, the names so far and the parent's name, then
              // returns 1.
              try {
                n = TreeCodec.levelIndex( ver, childType, code );
              } catch ( Exception e ) {
                System.out.print( "Error decoding child node for field [" +
                                  fieldName + "]:" );
                System.out.println( " Array index out of bounds [" +
                                    e.getMessage() + "]" );
                System.out.println( "  -> Invalid node code [" + code +
                                    "] for child node type [" + childType +
                                    "] for node version [" + ver + "]" );
                System.out.println( "  -> Field member [" + ( i + 1 ) +
                                    "] of [" + count + "] members" );
                if ( nodeStr != null ) {
                  System.out.println( "  -> The preceding members of this field are [" +
                                      nodeStr + "]" );
                }
                if ( node != null ) {
                  System.out.println( "  -> Parent node name is [" +
                                      node.getNodeName() + "]" );
                }
                return 1;
              }

              if ( noDecode ) {
                String tmp = BifsFieldNames.nodeName( n );
                nodeStr += tmp;
              }

              if ( meshEnabled && n == 47 ) {
                System.out.println( "Warning: 3d mesh encoding not yet " +
                                    "implemented." );
                return 1;
              }
              status = decodeNode( node, n, childType );
              if ( status != 0 ) {
                System.out.println( "Error: Failed to decode " +
                    BifsFieldNames.nodeName( n ) +
                    " child node for SFNode field [" +
                    fieldName + "]" );
                return status;
              }
            } else { // found reference to predefined node
              // Read the saved node id
              int id = reader.readBits( nodeIdBits );

              if ( noDecode ) {
                nodeStr += "ReusedNode";
              }
              if ( passCount > 1 ) {
                Element eltNode = document.createElement( "ReusedNode" );
                node.appendChild( eltNode );
                eltNode.setAttribute( "nodeRef", String.valueOf( id ) );
              }
            } // else indexed branch
          } // for count branches
        } // endif counted list branch

        // Written once after all items, so the attribute holds the whole space-separated list of
        // class names.
        if ( noDecode ) {
          if ( IN ) {
            node.setAttribute( "value", nodeStr );
          } else {
            node.setAttribute( fieldName, nodeStr );
          }
        }
      } else {
        // Multivalued plain field: decodeFieldValues decodes and joins the values, and IN routes
        // them to value.
        if ( IN ) {
          if ( noDecode ) {
            node.setAttribute( "inFieldName", fieldName );
          }
          status = decodeFieldValues( node, dataType, noDecode, "value" );
        } else {
          status = decodeFieldValues( node, dataType, noDecode, fieldName );
        }

        if ( status != 0 ) {
          System.out.println( "Error: Failed to decode " +
              fieldName + " field for " +
              BifsFieldNames.nodeName( nodeType ) + " node." );
        }
      } // end multivalued other than SFNode
    } // end multivalued
    return status;
  } // decodeField



  /**
   * Decode the fields of a node once per pass, restoring the
   * reader position before each further pass.
   *
   * @return 0 on success, else the status of the failing field
   */
  private int decodeNodeFields( Element node, int nodeClass ) {
    int status = 0;
    // Byte position, bit position and current byte are saved together; each later pass restores
    // all three so it reads exactly the bits the first pass read.
    int nodeStart = reader.bytePosition;
    int bitStart = reader.bitPosition;
    int byteStart = reader.currentByte;
    // The attribute flag starts at the output setting and is switched off on the last pass.
    boolean nodeOut = outputEnabled;
    // epochs keeps the pass count on entry, because passCount itself is overwritten with the
    // running pass number below for nested calls to see.
    int epochs = passCount;

    for ( int n = 0; n < epochs; n++ ) {
      // Nested decodeNode calls read this value: on pass 1 of 2 they create no elements, on pass 2
      // they do; after all passes finish, passCount equals epochs again.
      passCount = n + 1;

      // With two passes, pass 1 writes this node's attributes and pass 2 creates child elements;
      // with one pass no attributes are written.
      if ( passCount == epochs ) { // last pass, no output
        nodeOut = false;
      }
      // Restore saved reader position
      if ( n > 0 ) {
        reader.bytePosition = nodeStart;
        reader.bitPosition = bitStart;
        reader.currentByte = byteStart;
      }

      // Same two layouts as decodeFields, but every field goes through decodeField, so nested node
      // fields are followed.
      int numFields = TreeCodec.maxLevelBits( nodeClass );
      int flag = reader.readBits( 1 );
      boolean indexed = ( flag == 1 );

      if ( indexed ) { // used field index to encode whole node
        for ( int fieldNum = 0; fieldNum < numFields; fieldNum++ ) {
          // Only slots for which hasSlot is true carry a presence bit.
          if ( TreeCodec.hasSlot( nodeClass, fieldNum ) &&
               reader.readBits( 1 ) == 1 ) {
            status = decodeField( node, nodeClass, fieldNum,
                                  nodeOut, false, false );
            // The first failing field ends the node at once; later passes do not run.
            if ( status != 0 ) {
              System.out.println( "Error: Failed to decode field [" +
                                  fieldNum + "] for node type [" +
                                  nodeClass + "]" );
              return status;
            }
          }
        } // end for each field
      } else { // used field code

        // decode fields until the end flag is set
        flag = reader.readBits( 1 );
        // An end flag of 1 before any code means the node lists no fields.
        boolean endFlag = ( flag == 1 );

        while ( !endFlag ) {
          int n2 = 0;  // field number
          // Field codes share the width stored for slot 0; levelWidthAt maps a code to a field
          // number and throws for a code it does not know.
          int max = TreeCodec.slotLevel( nodeClass, n2 );
          int code = 0;  // field code
          if ( max > 0 ) {
            code = reader.readBits( max );
            if ( code < 0 ) {
              System.out.println( "Error: Invalid field code [" + code + "]" +
                                  " for node type [" + nodeClass + "]" );
              return 1;
            }
          }
          int fieldNum;

          try {
            fieldNum = TreeCodec.levelWidthAt( nodeClass, code, 0 );
          } catch ( Exception e ) {
            System.out.println( "Error: Invalid field code [" + code + "]" +
                                " for node type [" + nodeClass + "]" );
            return 1;
          }

          status = decodeField( node, nodeClass, fieldNum, nodeOut, false, false );
          if ( status != 0 ) {
            System.out.println( "Error: Failed to decode field [" + fieldNum +
                                "] for node type [" + nodeClass + "]" );
            return status;
          }

          flag = reader.readBits( 1 );
          endFlag = ( flag == 1 );
        } // while more fields to decode
      } // endif indexed or coded fields
    } // for each pass
    // Reaching here means every field returned 0, so the result is 0, without the added 4 that
    // decodeFields uses.
    return status;
  } // decodeNodeFields





  /**
   * Decode a multivalued field attribute.
   *
   * @return 0 if the values were decoded, 1 if a value failed
   */
  private int decodeFieldValues( Element node,
                                 int dataType,
                                 boolean noDecode,
                                 String fieldName ) {
    int status = 0;
    // fieldOut gathers the text of all values; fieldOut2 holds one value at a time.
    String fieldOut = "";
    String fieldOut2 = null;

    reader.readBits( 1 ); // leading flag bit, not used here

    // Values are either ended by a stop flag or preceded by a count
    int flag1 = reader.readBits( 1 );
    // 1 selects values each followed by a stop bit; 0 selects a 5-bit width and a count of that
    // width.
    boolean bounded = ( flag1 == 1 );
    if ( bounded ) {
      int flag2 = reader.readBits( 1 );
      // The stop bit is read before the first value too, so 1 then 1 is an empty list, which with
      // output on writes an empty attribute.
      boolean lastVal = ( flag2 != 0 );

      while ( !lastVal ) {
        fieldOut2 = decodeSingleValue( node, dataType, noDecode );
        if ( fieldOut2 != null ) {
          fieldOut += fieldOut2;
          // The test uses > 0, which holds for script text because it never starts with
          // STATUS=BAD; a script list therefore stops with status 1 after its first value.
          int indx = fieldOut2.indexOf( "STATUS=BAD" );
          if ( indx > 0 ) {
            status = 1;
            break;     // Got BAD status, so terminate
          }
        } else {
          // With output off most types return null by design, so null is only a failure when text
          // was requested; types 4 and 6 and codes without a case then end the list with status 1.
          if ( noDecode ) {
            status = 1; // Unable to decode value
            break;
          }
        }
        flag2 = reader.readBits( 1 );
        lastVal = ( flag2 != 0 );
        // Values are joined by single spaces, so two SFVec2f values give text such as 1.0 2.0 3.0
        // 4.0.
        if ( !lastVal && noDecode ) {
          fieldOut += " ";
        }
      }
    } else {
      int len = 0;
      // For width 4 and count bits 0011, three values follow.
      int bitSize = reader.readBits( 5 );
      len = reader.readBits( bitSize );
      fieldOut = "";

      for ( int n = 0; n < len; n++ ) {
        if ( n > 0 && noDecode ) {
          fieldOut += " ";
        }
        fieldOut2 = decodeSingleValue( node, dataType, noDecode );
        if ( fieldOut2 != null ) {
          fieldOut += fieldOut2;
          int indx = fieldOut2.indexOf( "STATUS=BAD" );
          if ( indx > 0 ) {
            status = 1;
            break;     // Got BAD status, so terminate
          }
        } else {
          if ( noDecode ) {
            status = 1; // Unable to decode value
            break;
          }
        }
      } // for count of values
    }

    // node and buffer types are not stored as attributes
    if ( noDecode &&
         dataType != 8 &&
         dataType != 2 &&
         dataType != 4 ) {
      node.setAttribute( fieldName, fieldOut );
    }
    return status;
  } // decodeFieldValues



  /**
   * Decode and return a single value of a multivalued attribute.
   */
  private String decodeSingleValue( Element node, int dataType, boolean noDecode ) {
    // Stays null unless output is requested, for all types except script, which returns text
    // either way.
    String fieldOut = null;
    switch ( dataType ) {
      case 1: { // SFBool
        int value = reader.readBits( 1 );
        boolean boolValue = ( value == 1 );
        if ( noDecode ) {
          if ( boolValue ) {
            fieldOut = Boolean.TRUE.toString();
          } else {
            fieldOut = Boolean.FALSE.toString();
          }
        }
      }
      break;

      case 2: { // MFBuffer
        // The warning is printed, but the buffer is still consumed byte by byte so the reader
        // moves past it.
        System.out.println( "Warning: MFBuffer not implemented." );
        int len = 0;
        // Length is a 5-bit width followed by a byte count of that width; each byte becomes a
        // decimal number, so bytes 7 and 200 give 7 200.
        int bitSize = reader.readBits( 5 );

        len = reader.readBits( bitSize );
        if ( noDecode ) {
          fieldOut = "";
          for ( int n = 0; n < len; n++ ) {
            int data = reader.readBits( 8 );
            if ( n > 0 ) {
              fieldOut += " ";
            }
            fieldOut += new Integer( data ).toString();
          }
        } else {
          for ( int n = 0; n < len; n++ ) {
            reader.readBits( 8 );
          }
        }
      }
      break;

      case 3: { // SFColor
        // Three floats read in order and joined by spaces, for example 1.0 0.5 0.0.
        float r = reader.readFloat();
        float g = reader.readFloat();
        float b = reader.readFloat();

        if ( noDecode ) {
          fieldOut = new Float( r ).toString();
          fieldOut += " ";
          fieldOut += new Float( g ).toString();
          fieldOut += " ";
          fieldOut += new Float( b ).toString();
        }
      }
      break;

      case 4: { // MFCommandBuffer
        // Reads no bits and returns null; decodeFieldValues treats that null as a failure only
        // when output is on.
        System.out.println( "Warning: MFCommandBuffer field data type not implemented." );
      }
      break;

      case 5: { // SFFloat
        float f = reader.readFloat();

        if ( noDecode ) {
          fieldOut = new Float( f ).toString();
        }
      }
      break;

      case 6: { // SFImage
        // Reads no bits and returns null, like the command buffer case.
        System.out.println( "Warning: MFImage field data type not implemented." );
      }
      break;

      case 7: { // SFInt32
        // All 32 bits are read as the int value.
        int num = reader.readBits( 32 );

        if ( noDecode ) {
          fieldOut = new Integer( num ).toString();
        }
      }
      break;

      case 9: { // SFRotation
        float x = reader.readFloat();
        float y = reader.readFloat();
        float z = reader.readFloat();
        float rot = reader.readFloat();

        if ( noDecode ) {
          fieldOut = new Float( x ).toString() + " ";
          fieldOut += new Float( y ).toString() + " ";
          fieldOut += new Float( z ).toString() + " ";
          fieldOut += new Float( rot ).toString();
        }
      }
      break;

      case 10: { // script
        // 1 selects declarations each preceded by a 0 continue bit and ended by a 1; 0 selects a
        // 4-bit width and a count of that width.
        int scriptType = reader.readBits( 1 );
        String scriptOut = "";

        if ( scriptType == 1 ) { // fields ended by a stop flag
          for ( int flag2 = reader.readBits( 1 ); flag2 != 1;
                flag2 = reader.readBits( 1 ) ) {
            // Each declaration takes 2 event bits, 6 type bits, a zero-ended name and, for plain
            // fields, a has-value bit.
            scriptOut += decodeScriptField( node, noDecode );
            scriptOut += " ";
          }
        } else { // counted fields
          int bitSize = reader.readBits( 4 );
          int count = reader.readBits( bitSize );
          for ( int n = 0; n < count; n++ ) {
            scriptOut += decodeScriptField( node, noDecode );
            scriptOut += " ";
          }
        }
        // One more bit follows the declarations and is read without being used.
        reader.readBits( 1 );
        // Script text is returned even with output off and always carries STATUS=BAD from
        // decodeEncodedScript.
        fieldOut = scriptOut + decodeEncodedScript( noDecode );
      }
      break;

      case 11: { // SFString
        int len = 0;
        // len counts bytes, not characters: the loop index also advances over each continuation
        // byte read below.
        int bitSize = reader.readBits( 5 );

        len = reader.readBits( bitSize );
        if ( noDecode ) {
          final String q = "\"";
          String str = q;
          char c = 0;
          int charCode;
          int charCode2 = 0;
          for ( int x = 0; x < len; x++ ) {
            charCode = reader.readBits( 8 );
            // A byte with the top bit clear is a one-byte character taken as it is.
            if ( ( charCode & 0x80 ) == 0 ) {
              charCode2 = charCode;
            } else {  // 1st byte shows length >1 byte
              // Lead bytes are matched against the prefixes 110, 1110, 11110, 111110 and 1111110;
              // each branch keeps the lead's payload bits and folds in every continuation byte
              // except the last.
              if ( ( charCode & 0xe0 ) == 0xc0 ) { // 110xxxxx
                charCode2 = charCode & 0x1f;
              } else {
                if ( ( charCode & 0xf0 ) == 0xe0 ) { // 1110xxxx
                  charCode2 = charCode & 0x0f;
                  x++;
                  charCode = reader.readBits( 8 );  // 10xxxxxx
                  charCode2 <<= 6;
                  charCode2 += ( charCode & 0x3f );
                } else {
                  if ( ( charCode & 0xf8 ) == 0xf0 ) { // 11110xxx
                    charCode2 = charCode & 0x07;
                    x++;
                    charCode = reader.readBits( 8 );  // 10xxxxxx
                    charCode2 <<= 6;
                    charCode2 += ( charCode & 0x3f );
                    x++;
                    charCode = reader.readBits( 8 );  // 10xxxxxx
                    charCode2 <<= 6;
                    charCode2 += ( charCode & 0x3f );
                  } else {
                    if ( ( charCode & 0xfc ) == 0xf8 ) { // 111110xx
                      charCode2 = charCode & 0x03;
                      x++;
                      charCode = reader.readBits( 8 );  // 10xxxxxx
                      charCode2 <<= 6;
                      charCode2 += ( charCode & 0x3f );
                      x++;
                      charCode = reader.readBits( 8 );  // 10xxxxxx
                      charCode2 <<= 6;
                      charCode2 += ( charCode & 0x3f );
                      x++;
                      charCode = reader.readBits( 8 );  // 10xxxxxx
                      charCode2 <<= 6;
                      charCode2 += ( charCode & 0x3f );
                    } else {
                      if ( ( charCode & 0xfe ) == 0xfc ) { // 1111110x
                        charCode2 = charCode & 0x01;
                        x++;
                        charCode = reader.readBits( 8 );  // 10xxxxxx
                        charCode2 <<= 6;
                        charCode2 += ( charCode & 0x3f );
                        x++;
                        charCode = reader.readBits( 8 );  // 10xxxxxx
                        charCode2 <<= 6;
                        charCode2 += ( charCode & 0x3f );
                        x++;
                        charCode = reader.readBits( 8 );  // 10xxxxxx
                        charCode2 <<= 6;
                        charCode2 += ( charCode & 0x3f );
                        x++;
                        charCode = reader.readBits( 8 );  // 10xxxxxx
                        charCode2 <<= 6;
                        charCode2 += ( charCode & 0x3f );
                      }
                    }
                  }
                }
              }
              // last continuation byte
              charCode2 <<= 6;
              // The shared tail reads the final continuation byte for every multi-byte form: for
              // C3 A9 the lead gives 3, shifted by 6 that is 0xC0, and adding A9 & 0x3F = 0x29
              // gives 0xE9.
              x++;
              charCode = reader.readBits( 8 );  // 10xxxxxx
              charCode2 += ( charCode & 0x3f );
            }
            // Backslash and double quote get a backslash before them, and the whole string is
            // wrapped in quotes, so a"b becomes "a\"b".
            c = (char)charCode2;
            if ( c == '\\' ||  // translate \ to \\
                 c == '"' ) {  // translate " to \"
              str += "\\";
            }
            str += c;
          } // for each byte in string

          fieldOut = str + q;
        } // if have to decode field value
        else {
          // With output off the string's bytes are skipped so the reader moves past them.
          for ( int x = 0; x < len; x++ ) {
            reader.readBits( 8 );
          }
        }
      }
      break;

      case 12: { // SFTime
        // SFTime is a double read through readDouble.
        double value = reader.readDouble();
        if ( noDecode ) {
          fieldOut = new Double( value ).toString();
        }
      }
      break;

      case 13: { // object descriptor id or string
        // One bit chooses between a 10-bit object descriptor id, written as OdId: followed by the
        // number, and a byte string with a 5-bit width and a length.
        if ( reader.readBits( 1 ) == 1 ) {
          int id = reader.readBits( 10 );
          if ( noDecode ) {
            fieldOut = "OdId:" + new Integer( id ).toString();
          }
          break;
        }
        int bitSize = reader.readBits( 5 );
        int len = reader.readBits( bitSize );
        if ( noDecode ) {
          fieldOut = "";
          for ( int n = 0; n < len; n++ ) {
            // Each byte becomes one char directly, with no multi-byte decoding, escaping or
            // quotes, unlike SFString.
            char c = (char)reader.readBits( 8 );
            fieldOut += c;
          }
          break;
        }
        for ( int n = 0; n < len; n++ ) {
          reader.readBits( 8 );
        }
      }
      break;

      case 14: { // SFVec2f
        float x = reader.readFloat();
        float y = reader.readFloat();
        if ( noDecode ) {
          fieldOut = new Float( x ).toString();
          fieldOut += " ";
          fieldOut += new Float( y ).toString();
        }
      }
      break;

      case 15: { // SFVec3f
        float x = reader.readFloat();
        float y = reader.readFloat();
        float z = reader.readFloat();
        if ( noDecode ) {
          fieldOut = new Float( x ).toString();
          fieldOut += " ";
          fieldOut += new Float( y ).toString();
          fieldOut += " ";
          fieldOut += new Float( z ).toString();
        }
      }
      break;

      // Any other code, including 8, reads nothing and returns null.
      default:
        break;
    }
    return fieldOut;
  } // decodeSingleValue



  /**
   * Decode a single valued field and store it as an attribute.
   *
   * @return 0 on success, else the status of a failed command decode
   */
  private int decodeFieldAttribute( Element node,
                                    int dataType,
                                    boolean noDecode,
                                    String fieldName ) {
    int status = 0;
    // Stays null for codes without a case, and for most types when output is off.
    String fieldOut = null;
    switch ( dataType ) {
      case 1: { // SFBool
        boolean boolValue = ( reader.readBits( 1 ) == 1 );
        if ( noDecode ) {
          if ( boolValue ) {
            fieldOut = Boolean.TRUE.toString();
          } else {
            fieldOut = Boolean.FALSE.toString();
          }
        }
      }
      break;

      case 2:   // MFBuffer
      case 4: { // MFCommandBuffer
        // Buffer and command-buffer fields share one layout: a 5-bit width, then a byte length of
        // that width.
        int bitSize = reader.readBits( 5 );
        int len = reader.readBits( bitSize );
        if ( noDecode ) {
          fieldOut = "";
          if ( false ) {
            for ( int n = 0; n < len; n++ ) {
              int data = reader.readBits( 8 );
              if ( noDecode ) {
                if ( n > 0 ) {
                  fieldOut += " ";
                }
                fieldOut += new Integer( data ).toString();
              }
            }
            break;
          }
          // decode the buffer as commands into the node
          int savedPassCount = passCount;
          // passCount is forced to 2 so that nodes decoded from the commands get elements; it is
          // restored after the loop, also when an error breaks out of it.
          passCount = 2;
          // The starting bit offset is kept so the reader can be moved on after the last command.
          int bitStart = reader.bitPosition;
          // The child count before each command lets the first new child of that command be named
          // in the attribute text.
          int child = node.getChildNodes().getLength();
          boolean more = true;
          while ( more ) {
            // Commands are decoded straight from the stream by the reader; the byte length read
            // above does not bound this loop.
            status = reader.decodeCommand( node );
            if ( status != 0 ) {
              fieldOut += "error";
              break;
            }
            NodeList childNodes = node.getChildNodes();
            // Only the first child added by this command is named; a command that adds none
            // contributes no name.
            if ( childNodes.getLength() > child ) {
              fieldOut += childNodes.item( child ).getNodeName();
            }
            child = childNodes.getLength();
            // After each command a 1 bit announces another, so two commands adding A and then B
            // give the text A B.
            more = ( reader.readBits( 1 ) == 1 );
            if ( more ) {
              fieldOut += " ";
              continue;
            }
            // skip bits by the offset moved from the starting bit position
            if ( reader.bitPosition != bitStart ) {
              int skip = reader.bitPosition - bitStart;
              if ( skip < 0 ) {
                skip += 8;
              }
              reader.readBits( skip );
            }
          }
          passCount = savedPassCount;
          break;
        }
        // With output off the buffer is passed over as len whole bytes instead of being decoded.
        for ( int n = 0; n < len; n++ ) {
          reader.readBits( 8 );
        }
      }
      break;

      case 3: { // SFColor
        float r = reader.readFloat();
        float g = reader.readFloat();
        float b = reader.readFloat();
        if ( noDecode ) {
          fieldOut = new Float( r ).toString();
          fieldOut += " ";
          fieldOut += new Float( g ).toString();
          fieldOut += " ";
          fieldOut += new Float( b ).toString();
        }
      }
      break;

      case 5: { // SFFloat
        float f = reader.readFloat();
        if ( noDecode ) {
          fieldOut = new Float( f ).toString();
        }
      }
      break;

      case 6: { // SFImage: width, height, components, then pixel bytes
        // Width and height are 12 bits each and the component code 2 bits; each pixel carries
        // components + 1 bytes, so a 2 by 3 image with code 2 reads 18 bytes.
        int width = reader.readBits( 12 );
        int height = reader.readBits( 12 );
        int components = reader.readBits( 2 );
        // Unlike the other cases this text is built whether or not output is on; it is written
        // only when noDecode is true.
        fieldOut = new Integer( width ).toString();
        fieldOut += " ";
        fieldOut += new Integer( height ).toString();
        fieldOut += " ";
        fieldOut += new Integer( components ).toString();
        for ( int n = width * height * ( components + 1 ); n > 0; n-- ) {
          int pixel = reader.readBits( 8 );
          fieldOut += " ";
          fieldOut += new Integer( pixel ).toString();
        }
      }
      break;

      case 7: { // SFInt32
        int num = reader.readBits( 32 );
        if ( noDecode ) {
          fieldOut = new Integer( num ).toString();
        }
      }
      break;

      case 9: { // SFRotation
        float x = reader.readFloat();
        float y = reader.readFloat();
        float z = reader.readFloat();
        float rot = reader.readFloat();
        if ( noDecode ) {
          fieldOut = new Float( x ).toString() + " ";
          fieldOut += new Float( y ).toString() + " ";
          fieldOut += new Float( z ).toString() + " ";
          fieldOut += new Float( rot ).toString();
        }
      }
      break;

      case 10: { // script
        // Same layout as the script case in decodeSingleValue: 0 continue bits before each
        // declaration and a 1 at the end, or a 4-bit width and a count.
        if ( reader.readBits( 1 ) == 1 ) { // fields ended by a stop flag
          int flag2 = reader.readBits( 1 );
          fieldOut = "";
          for ( ; flag2 != 1; flag2 = reader.readBits( 1 ) ) {
            fieldOut += decodeScriptField( node, noDecode );
            fieldOut += " ";
          }
        } else { // counted fields
          fieldOut = "";
          int bitSize = reader.readBits( 4 );
          int count = reader.readBits( bitSize );
          for ( int n = 0; n < count; n++ ) {
            fieldOut += decodeScriptField( node, noDecode );
            fieldOut += " ";
          }
        }
        // One bit after the declarations is read and dropped before the encoded-script text is
        // appended.
        reader.readBits( 1 );
        fieldOut += decodeEncodedScript( noDecode );
        // decodeEncodedScript always supplies STATUS=BAD after a leading space, so a script field
        // always returns status 1.
        if ( fieldOut.indexOf( "STATUS=BAD" ) > 0 ) {
          status = 1;
        }
      }
      break;

      case 11: { // SFString, control chars written as ^ and char + 32
        int bitSize = reader.readBits( 5 );
        int len = reader.readBits( bitSize );
        if ( noDecode ) {
          String str = "\"";
          char c = 0;
          int charCode;
          int charCode2 = 0;
          for ( int x = 0; x < len; x++ ) {
            charCode = reader.readBits( 8 );
            if ( ( charCode & 0x80 ) == 0 ) {
              // Control characters below 32 become a caret followed by the character 32 higher, so
              // a line feed, 10, is written as ^*.
              if ( charCode < 32 ) {
                str += "^";
                charCode2 = charCode + 32;
              } else {
                charCode2 = charCode;
              }
            } else {  // 1st byte shows length >1 byte
              // Multi-byte decoding matches decodeSingleValue; a two-byte lead reads no extra byte
              // here and takes its only continuation byte in the shared tail below.
              if ( ( charCode & 0xe0 ) == 0xc0 ) { // 110xxxxx
                charCode2 = charCode & 0x1f;
              } else if ( ( charCode & 0xf0 ) == 0xe0 ) { // 1110xxxx
                charCode2 = charCode & 0x0f;
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
              } else if ( ( charCode & 0xf8 ) == 0xf0 ) { // 11110xxx
                charCode2 = charCode & 0x07;
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
              } else if ( ( charCode & 0xfc ) == 0xf8 ) { // 111110xx
                charCode2 = charCode & 0x03;
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
              } else if ( ( charCode & 0xfe ) == 0xfc ) { // 1111110x
                charCode2 = charCode & 0x01;
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
                x++;
                charCode = reader.readBits( 8 );  // 10xxxxxx
                charCode2 <<= 6;
                charCode2 += ( charCode & 0x3f );
              }
              // last continuation byte
              charCode2 <<= 6;
              // Final continuation byte for every multi-byte lead: bytes E2 82 AC give 2, then 2
              // << 6 + 2 = 130, then 130 << 6 + 0x2C = 8364.
              x++;
              charCode = reader.readBits( 8 );  // 10xxxxxx
              charCode2 += ( charCode & 0x3f );
            }
            c = (char)charCode2;
            if ( c == '\\' ||  // translate \ to \\
                 c == '"' ) {  // translate " to \"
              str += "\\";
            }
            str += c;
          } // for each byte in string

          fieldOut = str + "\"";
          // Leaving the switch here means the skip loop below runs only with output off.
          break;
        }
        for ( int x = 0; x < len; x++ ) {
          reader.readBits( 8 );
        }
      }
      break;

      case 12: { // SFTime
        double value = reader.readDouble();
        if ( noDecode ) {
          fieldOut = new Double( value ).toString();
        }
      }
      break;

      case 13: { // object descriptor id or string
        if ( reader.readBits( 1 ) == 1 ) {
          int id = reader.readBits( 10 );
          if ( noDecode ) {
            fieldOut = "OdId:" + new Integer( id ).toString();
          }
          break;
        }
        int bitSize = reader.readBits( 5 );
        int len = reader.readBits( bitSize );
        if ( noDecode ) {
          fieldOut = "";
          for ( int n = 0; n < len; n++ ) {
            char c = (char)reader.readBits( 8 );
            fieldOut += c;
          }
          break;
        }
        for ( int n = 0; n < len; n++ ) {
          reader.readBits( 8 );
        }
      }
      break;

      case 14: { // SFVec2f
        float x = reader.readFloat();
        float y = reader.readFloat();
        if ( noDecode ) {
          fieldOut = new Float( x ).toString();
          fieldOut += " ";
          fieldOut += new Float( y ).toString();
        }
      }
      break;

      case 15: { // SFVec3f
        float x = reader.readFloat();
        float y = reader.readFloat();
        float z = reader.readFloat();
        if ( noDecode ) {
          fieldOut = new Float( x ).toString();
          fieldOut += " ";
          fieldOut += new Float( y ).toString();
          fieldOut += " ";
          fieldOut += new Float( z ).toString();
        }
      }
      break;

      default:
        break;
    }
    // Every single-valued type shares this one write; for IN fields the name passed in is value.
    if ( noDecode ) {
      node.setAttribute( fieldName, fieldOut );
    }
    return status;
  } // decodeFieldAttribute




  /**
   * Decode a script field declaration.
   *
   * Returns a string describing the event type, field type
   * and field name; marked with a bad status if the field
   * has a default value, which is not decoded.
   */
  private String decodeScriptField( Element node, boolean noDecode ) {
    String fieldType = "ScriptField:";
    int eventTypeIndx = -1;

    // Two bits give the event kind; 3 has no name and is labelled invalid, but decoding goes on.
    int eventStyle = reader.readBits( 2 );

    fieldType += " eventType=";
    if ( eventStyle == 0 )
      fieldType += "field";
    else if ( eventStyle == 1 )
      fieldType += "eventIn";
    else if ( eventStyle == 2 )
      fieldType += "eventOut";
    else {
      fieldType += "invalid";
    }

    // lower 5 bits denote field type, bit 0x20 says SF or MF
    int dataType = reader.readBits( 6 );
    String typeName;
    // Bit 0x20 set means multivalued; 0x24, for example, gives MF and type 4, so MFString.
    if ( ( dataType & 0x20 ) == 0 ) {
      typeName = "SF";
    } else {
      dataType -= 0x20;
      typeName = "MF";
    }

    // map to the data type codes used by the field decoders
    eventTypeIndx = -1;
    // eventTypeIndx receives the data type code used by decodeSingleValue and
    // decodeFieldAttribute; it stays -1 for type codes above 10.
    if ( dataType == 0 ) {
      typeName += "Bool";
      eventTypeIndx = 1;
    } else if ( dataType == 1 ) {
      typeName += "Float";
      eventTypeIndx = 5;
    } else if ( dataType == 2 ) {
      typeName += "Time";
      eventTypeIndx = 12;
    } else if ( dataType == 3 ) {
      typeName += "Int32";
      eventTypeIndx = 7;
    } else if ( dataType == 4 ) {
      typeName += "String";
      eventTypeIndx = 11;
    } else if ( dataType == 5 ) {
      typeName += "Vec3f";
      eventTypeIndx = 15;
    } else if ( dataType == 6 ) {
      typeName += "Vec2f";
      eventTypeIndx = 14;
    } else if ( dataType == 7 ) {
      typeName += "Color";
      eventTypeIndx = 3;
    } else if ( dataType == 8 ) {
      typeName += "Rotation";
      eventTypeIndx = 9;
    } else if ( dataType == 9 ) {
      typeName += "Image";
      eventTypeIndx = 6;
    } else if ( dataType == 10 ) {
      typeName += "Node";
      eventTypeIndx = 8;
    } else {
      typeName += "invalid";
    }

    fieldType += " fieldType=" + typeName;

    // The name is read byte by byte until a zero byte, one char per byte, so an empty name is a
    // single zero byte.
    String fieldName = "";
    // Read chars until reach string terminator
    for ( int charCode = reader.readBits( 8 );
          charCode > 0;
          charCode = reader.readBits( 8 ) ) {
      fieldName += (char)charCode;
    }
    fieldType += " fieldName=" + fieldName;

    int nodeValue = -1;

    // For Node-typed fields the name is compared with every node class name below
    // levelMask(maxDepth), and the first match is kept in nodeValue.
    if ( eventTypeIndx == 8 ) { // SFNode
      int num = TreeCodec.levelMask( TreeCodec.maxDepth() );

      for ( int itemRef = 0; itemRef < num; itemRef++ ) {
        String tmp = BifsFieldNames.nodeName( itemRef );
        if ( fieldName.equals( tmp ) ) {
          nodeValue = itemRef;
          break;
        }
      }
    }

    // Only plain fields, event kind 0, carry a has-value bit; eventIn and eventOut declarations
    // end after the name.
    if ( eventStyle == 0 ) { // field type
      int flag3 = reader.readBits( 1 );
      boolean hasValue = ( flag3 == 1 );

      // a field default value follows, which is not decoded
      if ( hasValue ) {
        // The NodeData element is attached only when node exists, regardless of noDecode, with the
        // type name as attribute name and the field name as its value.
        Element nIN = document.createElement( "NodeData" );
        if ( node != null ) {
          node.appendChild( nIN );
          nIN.setAttribute( typeName, fieldName );
        }
        System.out.println( "Warning: Script field decoding not yet complete." );
        // The default value's bits are not read here; the STATUS=BAD mark is what the callers
        // test.
        fieldType += " STATUS=BAD";
      }
    }

    return fieldType;
  } // decodeScriptField



  /**
   * Decode a node record containing an optional node id and its field values.
   *
   * @param node parent for this decoded node
   * @param nodeClass type of node to decode
   * @param nodeVersion node version of the node type
   * @return 0 ok; else decoding failed
   */
  public int decodeNode( Element node, int nodeClass, int nodeVersion ) {
    int status = 0;
    int nodeId = 0;
    Element outnode = null;

    // A negative class or version is rejected before any bits are read.
    if ( nodeClass < 0 || nodeVersion < 0 ) {
      return 1;
    }

    // Find the level that holds this node class
    int maxLevel = TreeCodec.maxDepth() + 1;
    int lvl = 0;
    // The level is the first one, counting from 1, whose levelMask exceeds nodeClass; the empty
    // loop body only advances lvl.
    for ( lvl = 1;
          lvl < maxLevel &&
          nodeClass >= TreeCodec.levelMask( lvl );
          lvl++ ) {
    }

    // No level holds the class, so the record is rejected with no bits read.
    if ( lvl == maxLevel ) {
      return 1;
    }

    // The version must be below levelBits of the level found for the class.
    if ( nodeVersion >= TreeCodec.levelBits( lvl ) ) {
      return 1;
    }

    String className = BifsFieldNames.nodeName( nodeClass );

    // Create node to hold decoded node info
    if ( passCount > 1 ) {
      // An element is made only on a pass above 1, so outnode stays null on the first pass of a
      // parent's decodeNodeFields and in single-pass decoding, when the field decoders run with
      // output off.
      outnode = document.createElement( className );
      // An Appearance element goes before the parent's first child instead of after its last.
      if ( className.equals( "Appearance" ) ) {
        ElementImpl ref =
          (ElementImpl)node.getFirstChild();

        if ( ref != null ) {
          node.insertBefore( outnode, ref );
        } else {
          node.appendChild( outnode );
        }
      } else {
        node.appendChild( outnode );
      }
    }

    // Check if the node carries a node id
    int flag = reader.readBits( 1 );
    // A 1 bit marks a named node whose id follows in nodeIdBits bits.
    boolean namedNode = ( flag == 1 );

    if ( namedNode ) {

      nodeId = reader.readBits( nodeIdBits );
      String nodeName = null;
      if ( useNames ) {
        // Read chars until reach string terminator
        int charCode;

        // With names on, the name is read byte by byte up to a zero byte, one char per byte.
        for ( nodeName = "", charCode = reader.readBits( 8 );
              charCode > 0;
              charCode = reader.readBits( 8 ) ) {
          nodeName += (char)charCode;
        }
      }

      // Id and name attributes exist only on the pass that created the element.
      if ( passCount > 1 ) {
        outnode.setAttribute( "NodeId", String.valueOf( nodeId ) );
        if ( useNames ) {
          outnode.setAttribute( "name", nodeName );
        }
      }

      // Add reference to table entry
      if ( reader.nodeCount >= reader.nodeCapacity ) {
        // Reached when the table is full; this check comes before the duplicate search, so a full
        // table rejects even an id already stored.
        System.out.println( "Warning: exceeded max number of nodes (" + reader.nodeCapacity + ")" );
        return 1;
      }

      boolean added = true;
      int count = reader.nodeCount;

      // Multi-pass decoding reads the same record once per pass, so an id already stored has its
      // class and version overwritten instead of taking a new row.
      if ( count > 0 ) {
        for ( int n = 0; n < count; n++ ) {
          if ( nodeId == reader.nodeIds[n] ) {
            added = false;
            reader.nodeTypes[n] = nodeClass;
            reader.nodeVersions[n] = nodeVersion;
            break;
          }
        }
      }

      // New ids take the next row of the three parallel arrays, which share the index nodeCount.
      if ( added ) {
        reader.nodeIds[reader.nodeCount] = nodeId;
        reader.nodeTypes[reader.nodeCount] = nodeClass;
        reader.nodeVersions[reader.nodeCount] = nodeVersion;
        reader.nodeCount++;
      }
    }

    switch ( nodeClass ) { // multi-pass or single-pass field decoding
      // The class number alone picks the route: decodeNodeFields replays fields per pass and
      // follows nested nodes, while decodeFields reads them once through the plain value decoders
      // and adds 4 to its result.
      case 0:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 1:
        status = decodeFields( outnode, nodeClass );
        break;
      case 2:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 3:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 4:
        status = decodeFields( outnode, nodeClass );
        break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 10:
      case 11:
        status = decodeFields( outnode, nodeClass );
        break;
      case 12:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 13:
      case 14:
      case 15:
        status = decodeFields( outnode, nodeClass );
        break;
      case 16:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 17:
      case 18:
        status = decodeFields( outnode, nodeClass );
        break;
      case 19:
      case 20:
      case 21:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
        status = decodeFields( outnode, nodeClass );
        break;
      case 27:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 28:
      case 29:
      case 30:
      case 31:
        status = decodeFields( outnode, nodeClass );
        break;
      case 32:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 33:
      case 34:
        status = decodeFields( outnode, nodeClass );
        break;
      case 35:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 41:
      case 42:
      case 43:
        status = decodeFields( outnode, nodeClass );
        break;
      case 44:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 45:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 46:
        status = decodeFields( outnode, nodeClass );
        break;
      case 47:
      case 48:
      case 49:
      case 50:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 51:
        status = decodeFields( outnode, nodeClass );
        break;
      case 52:
      case 53:
      case 54:
      case 55:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 56:
      case 57:
      case 58:
        status = decodeFields( outnode, nodeClass );
        break;
      case 59:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 60:
      case 61:
      case 62:
      case 63:
        status = decodeFields( outnode, nodeClass );
        break;
      case 64:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
        status = decodeFields( outnode, nodeClass );
        break;
      case 70:
      case 71:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 72:
      case 73:
      case 74:
      case 75:
      case 77:
      case 78:
      case 79:
        status = decodeFields( outnode, nodeClass );
        break;
      case 76:
        System.out.println( "Warning: QuantizationParameter node: " +
                            "quantized fields not implemented" );
        // The fields are still read, so the reader moves past them, but the result is replaced by
        // 1.
        decodeFields( outnode, nodeClass );
        status = 1;
        break;
      case 80:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 81:
      case 82:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 83:
      case 84:
      case 85:
        status = decodeFields( outnode, nodeClass );
        break;
      case 86:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 87:
        status = decodeFields( outnode, nodeClass );
        break;
      case 88:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 89:
      case 90:
      case 91:
      case 92:
        status = decodeFields( outnode, nodeClass );
        break;
      case 93:
      case 94:
        status = decodeNodeFields( outnode, nodeClass );
        break;
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
        status = decodeFields( outnode, nodeClass );
        break;
      // Every class from 0 to 99 has a case above, so this branch takes the classes above 99.
      default:
        status = decodeNodeFields( outnode, nodeClass );
        break;
    } // end of switch

    // Strips the single-pass marker: 4 from decodeFields becomes 0 and 5 becomes 1, while a plain
    // 1 from an early return stays 1.
    if ( ( status & 4 ) == 4 ) {
      status -= 4;
    }

    if ( status != 0 ) {
      System.out.println( "Error: Failed to decode node type [" + className + "]" );
    }
    return status;
  } // decodeNode
} // BinaryNodeDecoder
