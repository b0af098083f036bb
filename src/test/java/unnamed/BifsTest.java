/*
 * Tests the xml2bifs command and the BIFS tables it shares with the decoder. The main test encodes
 * SCENE and decodes the bytes with SdsmCommandDecoder into a new document, then compares both
 * documents with canonical. Other tests feed damaged or edge-case documents and check the exit
 * code and the printed messages. Two tests check TreeCodec and BifsFieldNames numbers directly:
 * field and node codes, their inverses, and the version 2 escape.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import norlevan.NorleVan;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class BifsTest
{
    /** A scene in the decoder's own vocabulary: DEF names, grouping, geometry, appearance, an interpolator, a reused node, routes, updates. */
    static final String SCENE = """
        <bifs>
          <bifsConfig nodeIdBits="5" routeIdBits="4" commandStream="true"/>
          <commandFrame time="0.0">
            <ReplaceScene USENAMES="true">
              <OrderedGroup NodeId="1" name="root" children="Transform2D TimeSensor PositionInterpolator2D ReusedNode">
                <Transform2D NodeId="2" name="T" translation="10.0 20.0" children="Shape">
                  <Shape geometry="Rectangle" appearance="Appearance">
                    <Appearance material="Material2D" texture="ImageTexture">
                      <Material2D NodeId="6" name="M" emissiveColor="1.0 0.0 0.5" filled="true"/>
                      <ImageTexture url="OdId:3"/>
                    </Appearance>
                    <Rectangle size="100.0 50.0"/>
                  </Shape>
                </Transform2D>
                <TimeSensor NodeId="3" name="clock" cycleInterval="2.0" loop="true" startTime="1.5"/>
                <PositionInterpolator2D NodeId="4" name="path" key="0.0 0.5 1.0" keyValue="0.0 0.0 50.0 10.0 100.0 0.0"/>
                <ReusedNode nodeRef="2"/>
              </OrderedGroup>
              <Routes>
                <Route departureNode="3" departureField="6" arrivalNode="4" arrivalField="0"/>
                <Route routeId="2" name="move" departureNode="4" departureField="3" arrivalNode="2" arrivalField="7"/>
              </Routes>
            </ReplaceScene>
          </commandFrame>
          <commandFrame time="1.0">
            <InsertNode parentId="1" insertionPosition="0" position="1">
              <Shape NodeId="5" name="dot" geometry="Circle"><Circle radius="5.0"/></Shape>
            </InsertNode>
            <ReplaceField nodeId="2" inField="7" inFieldName="translation" value="5.0 6.0"/>
            <InsertIndexedValue nodeId="4" inField="1" insertionPosition="3" inFieldName="key" value="2.0"/>
            <ReplaceIndexedValue nodeId="4" inField="2" replacementPosition="0" position="1" inFieldName="keyValue" value="50.0 50.0"/>
          </commandFrame>
          <commandFrame time="2.0">
            <DeleteIndexedValue nodeId="4" inField="1" deletionPosition="0" position="3"/>
            <ReplaceField nodeId="6" inField="0" inFieldName="emissiveColor" value="0.0 1.0 0.0"/>
            <DeleteNode nodeId="5"/>
            <DeleteRoute routeId="2"/>
          </commandFrame>
        </bifs>
        """;

    /**
     * A fresh temporary directory is injected for each test, so scene.xml, scene.bifs and x.bifs
     * never carry over between tests.
     */
    @TempDir
    Path dir;

    @Test
    void xml2bifsFramesDecodeBackToTheSameCommands() throws Exception
    {
        Path in = dir.resolve("scene.xml");
        Path out = dir.resolve("scene.bifs");
        Files.writeString(in, SCENE);
        int[] code = new int[1];
        // Message level 0 still prints a line for each frame; the check for frame 2 shows the last
        // frame of SCENE was reached.
        String printed = CommandLineTest.run(code, "xml2bifs", "-l", "0", in.toString(), out.toString());
        assertEquals(0, code[0], printed);
        assertTrue(printed.contains("frame 2: time 2.0"), printed);

        // The source is parsed again so it can be compared with the decoded tree.
        DOMParser parser = new DOMParser();
        parser.parse(in.toUri().toString());
        Element source = parser.getDocument().getDocumentElement();
        Document decoded = new DocumentImpl();
        Element root = decoded.createElement("bifs");
        decoded.appendChild(root);
        // Only bifsConfig is copied into the decoded document, because the decoder needs its bit
        // widths to read the stream; every command element must come from the bytes alone.
        root.appendChild(decoded.importNode(source.getElementsByTagName("bifsConfig").item(0), true));
        byte[] bytes = Files.readAllBytes(out);
        assertEquals(0, new SdsmCommandDecoder(decoded).decodeStream(bytes, 0, bytes.length, new double[] {0, 1, 2, 3}));
        // The comparison ignores attribute order and whitespace, so a difference means a lost or
        // altered element or attribute value.
        assertEquals(canonical(source), canonical(root));
    }

    @Test
    void aDocumentWithoutBifsConfigOrAMissingInputIsAnError() throws Exception
    {
        Path in = dir.resolve("noconfig.xml");
        // The bifsConfig element is self-closing, so removing its single tag with this regex
        // removes the whole element.
        Files.writeString(in, SCENE.replaceFirst("<bifsConfig[^>]*>", ""));
        int[] code = new int[1];
        CommandLineTest.run(code, "xml2bifs", in.toString(), dir.resolve("x.bifs").toString());
        assertEquals(NorleVan.ERROR, code[0]);
        // The same code array is reused; here the input file does not exist.
        CommandLineTest.run(code, "xml2bifs", dir.resolve("none.xml").toString(), dir.resolve("x.bifs").toString());
        assertEquals(NorleVan.ERROR, code[0]);
    }

    @Test
    void aFieldWithoutAnEventCodeGetsTheEncodersOwnMessage() throws Exception
    {
        Path in = dir.resolve("nocode.xml");
        // The test's own comment states that WorldInfo fields have DEF codes only, so ReplaceField
        // on title has no code to write. The InsertRoute must produce the encoder's
        // departure-field message.
        Files.writeString(in, """
            <bifs><bifsConfig nodeIdBits="5" routeIdBits="4" commandStream="true"/>
              <commandFrame time="0.0"><ReplaceScene USENAMES="true">
                <OrderedGroup NodeId="1" children="WorldInfo PositionInterpolator2D">
                  <WorldInfo NodeId="2" title="a"/><PositionInterpolator2D NodeId="4" key="0.0 1.0" keyValue="0.0 0.0 5.0 1.0"/>
                </OrderedGroup></ReplaceScene></commandFrame>
              <commandFrame time="1.0">
                <ReplaceField nodeId="2" inField="1" inFieldName="title" value="b"/>
                <InsertRoute departureNode="4" departureField="0" arrivalNode="4" arrivalField="0"/>
              </commandFrame></bifs>
            """);
        int[] code = new int[1];
        String printed = CommandLineTest.run(code, "xml2bifs", in.toString(), dir.resolve("x.bifs").toString());
        // Both messages must appear and the run must not be fatal, so the encoder keeps going
        // after the first bad command and reports the second.
        assertTrue(code[0] != NorleVan.FATAL_ERROR && printed.contains("Invalid field ID [title]")
            && printed.contains("Invalid departure field ID"), printed);
    }

    @Test
    void aCommandThatCannotBeEncodedFailsTheCommand() throws Exception
    {
        Path in = dir.resolve("novalue.xml");
        // This removes the value from the ReplaceField of translation only, because that exact
        // attribute text occurs once in SCENE.
        Files.writeString(in, SCENE.replace(" value=\"5.0 6.0\"", ""));
        int[] code = new int[1];
        String printed = CommandLineTest.run(code, "xml2bifs", in.toString(), dir.resolve("x.bifs").toString());
        assertEquals(NorleVan.ERROR, code[0], printed);
        assertTrue(printed.contains("value not specified"), printed);
        // a reused node of a children list whose reference is not a number
        Files.writeString(in, SCENE.replace("nodeRef=\"2\"", "nodeRef=\"x\""));
        printed = CommandLineTest.run(code, "xml2bifs", in.toString(), dir.resolve("x.bifs").toString());
        assertEquals(NorleVan.ERROR, code[0], printed);
    }

    @Test
    void aNodeReplacedUnderItsOwnIdKeepsOneTableEntry() throws Exception
    {
        Path in = dir.resolve("again.xml");
        StringBuilder frames = new StringBuilder();
        // Builds three frames at times 1.0 to 3.0, each replacing node 2 with a new Transform2D;
        // for k = 1 the translation is "1.0 1.0".
        for (int k = 1; k < 4; k++) {
            frames.append("<commandFrame time=\"" + k + ".0\"><ReplaceNode nodeId=\"2\"><Transform2D NodeId=\"2\" translation=\"" + k
                          + ".0 1.0\"/></ReplaceNode></commandFrame>");
        }
        // nodeIdBits 2 leaves room for only four node IDs. Defining node 2 four times under the
        // same ID must therefore still succeed without a "too many" message.
        Files.writeString(in, "<bifs><bifsConfig nodeIdBits=\"2\" routeIdBits=\"4\" commandStream=\"true\"/><commandFrame time=\"0.0\">"
            + "<ReplaceScene USENAMES=\"false\"><OrderedGroup NodeId=\"1\" children=\"Transform2D\"><Transform2D NodeId=\"2\"/>"
            + "</OrderedGroup></ReplaceScene></commandFrame>" + frames + "</bifs>");
        int[] code = new int[1];
        String printed = CommandLineTest.run(code, "xml2bifs", in.toString(), dir.resolve("x.bifs").toString());
        assertEquals(0, code[0], printed);
        assertTrue(!printed.contains("too many"), printed);
    }

    /** The tags, field modes and node data types the encoder and decoders hard-code. */
    @Test
    void tablesFollowTheNumberingTheCodeFixes()
    {
        // Each entry pairs a tag number with the node name BifsFieldNames must return for it.
        String[] fixed = {"47 IndexedFaceSet", "64 OrderedGroup", "76 QuantizationParameter", "95 Valuator", "99 WorldInfo"};
        for (String f : fixed) {
            assertEquals(f.split(" ")[1], BifsFieldNames.nodeName(Integer.parseInt(f.split(" ")[0])));
        }
        // levelMask(1) is 100, the number of version 1 tags that the loop at the end walks.
        assertEquals(100, TreeCodec.levelMask(1));
        assertEquals("children", BifsFieldNames.fieldName(64, 2));
        // Valuator: 16 eventIns, 16 eventOuts, 9 exposedFields, as I4ae3 numbers them
        assertEquals(16, TreeCodec.levelOffsetAt(95, 32, 1));
        assertEquals(16, TreeCodec.levelOffsetAt(95, 32, 2));
        assertEquals(0, TreeCodec.levelOffsetAt(95, 32, 0));
        assertEquals(-1, TreeCodec.levelOffsetAt(95, 0, 0));
        assertEquals(5, TreeCodec.slotLevel(95, 1));
        // WorldInfo fields have DEF codes only
        assertEquals(1, TreeCodec.levelOffsetAt(99, 1, 0));
        assertEquals(-1, TreeCodec.levelOffsetAt(99, 1, 1));
        // top NDT 27: the four scene roots; world NDT 30: every node, 7 bits in version 1
        assertEquals(4, TreeCodec.levelCount(1, 27));
        assertEquals(64, TreeCodec.levelIndex(1, 27, TreeCodec.levelValue(1, 27, 64)));
        assertEquals(100, TreeCodec.levelCount(1, 30));
        // Seven bits cover the 100 node types of NDT 30, since 2^7 = 128.
        assertEquals(7, TreeCodec.slotValue(1, 30));
        // the decoder sends exactly these version 1 tags to its node-field pass
        String withNodeFields = "0 2 3 5 6 7 8 9 12 16 19 20 27 32 35 36 37 38 39 40 44 45 47 48 49 50 52 53 54 55 59 64 70 71 80 81 82 86 88 93 94 ";
        String found = "";
        // Each tag is added once, at its first field of width 8, and every entry ends in a space,
        // so the expected string needs its trailing space.
        for (int tag = 0; tag < 100; tag++) {
            for (int f = 0; f < TreeCodec.maxLevelBits(tag); f++) {
                if (TreeCodec.levelWidth(tag, f) == 8) {
                    found += tag + " ";
                    break;
                }
            }
        }
        assertEquals(withNodeFields, found);
    }

    /** Every code maps back to its field or node, and node types escape to version 2 and back. */
    @Test
    void codesAreInverseAndVersionTwoNodesEscape()
    {
        // This loop runs over every tag below levelMask(2), each of the three modes and each
        // field. Every code that exists must map back to its field and fit in the mode's width.
        // For example, Valuator field 32 in mode 1 gives code 16, which is below 1 << 5 = 32.
        for (int tag = 0; tag < TreeCodec.levelMask(2); tag++) {
            for (int mode = 0; mode < 3; mode++) {
                for (int f = 0; f < TreeCodec.maxLevelBits(tag); f++) {
                    int c = TreeCodec.levelOffsetAt(tag, f, mode);
                    if (c >= 0) {
                        assertEquals(f, TreeCodec.levelWidthAt(tag, c, mode));
                        assertTrue(c < 1 << TreeCodec.slotLevel(tag, mode));
                    }
                }
            }
        }
        // Eight bytes hold both roots and the marker bit.
        byte[] data = new byte[8];
        BitBuffer out = new BitBuffer(data);
        TreeCodec.writeRoot(out, 0, 119);   // MediaSensor, version 2, in the 2D NDT
        TreeCodec.writeRoot(out, 0, 94);    // Transform2D, version 1
        // The marker bit after the two roots lets the last check confirm that readRoot consumed
        // exactly the bits writeRoot wrote, including the escape for the version 2 tag.
        out.writeBit(true);
        BitBuffer in = new BitBuffer(data);
        assertEquals(119, TreeCodec.readRoot(in, 0));
        assertEquals(94, TreeCodec.readRoot(in, 0));
        assertTrue(in.readBit());
    }

    static String canonical(Node n)
    {
        // Text, whitespace and comment nodes contribute nothing, so the indentation in SCENE does
        // not affect the comparison.
        if (n.getNodeType() != Node.ELEMENT_NODE) {
            return "";
        }
        // A TreeMap sorts attributes by name, so attribute order in the source cannot cause a
        // mismatch.
        Map<String, String> attributes = new TreeMap<String, String>();
        NamedNodeMap a = n.getAttributes();
        for (int i = 0; i < a.getLength(); i++) {
            attributes.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        }
        // For example, a Rectangle element becomes "<Rectangle{size=100.0 50.0}>" using TreeMap's
        // own toString.
        String s = "<" + n.getNodeName() + attributes + ">";
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            s += canonical(c);
        }
        // The closing marker and newline keep siblings apart, so a child moved to a different
        // parent changes the string.
        return s + "</>\n";
    }
}
