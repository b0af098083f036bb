/*
 * Checks the xmto2xmta command end to end. Each test writes an XMT-O document into a temporary
 * folder and runs the command through CommandLineTest.run, which puts the exit status into a
 * one-element array. It then parses the output with DOM and reduces it to short strings for
 * comparison. steps lists, by each par's begin time, when a group is inserted and deleted. leads
 * lists the lead TemporalTransforms of meet groups. The later tests build their input through
 * XmtoAnimationTest.convert.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import norlevan.NorleVan;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XmtoToXmtaTest
{
    /**
     * Shared head: the 320 by 240 top layout becomes pixelWidth and pixelHeight, and #336699
     * becomes backColor "0.2 0.4 0.6" because each byte is divided by 255 (0x33 = 51, and 51/255 =
     * 0.2). The region becomes a Layer2D of size "100 50", and the author meta is kept.
     */
    static final String HEAD = "<head><layout><topLayout width=\"320\" height=\"240\" backgroundColor=\"#336699\">"
        + "<region id=\"r1\" size=\"100 50\" translation=\"10 20\"/></topLayout></layout>"
        + "<meta name=\"author\" content=\"me\"/></head>";

    /**
     * A default factory is not namespace aware, so getElementsByTagName matches tag names exactly
     * as written, prefixes included.
     */
    static Document read(File file) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    static Element first(Document doc, String tag)
    {
        // Gives null when the tag is absent, so the callers' getAttribute then throws instead of
        // failing an assertion.
        return (Element) doc.getElementsByTagName(tag).item(0);
    }

    /** "+t" for each par that inserts the group with that id, "-t" for each that deletes it, in document order. */
    static String steps(Document doc, String id)
    {
        StringBuilder result = new StringBuilder();
        // getElementsByTagName returns pars in document order, nested ones included, so the result
        // follows the output's timeline order.
        NodeList pars = doc.getElementsByTagName("par");
        for (int i = 0; i < pars.getLength(); i++) {
            Element par = (Element) pars.item(i);
            // Only direct element children of a par are treated as commands; text nodes are
            // skipped.
            for (org.w3c.dom.Node n = par.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) {
                    continue;
                }
                Element command = (Element) n;
                // Only the first OrderedGroup under an Insert is checked, and ids are matched as a
                // "_id" suffix of DEF or atNode.
                Element group = (Element) command.getElementsByTagName("OrderedGroup").item(0);
                if (command.getTagName().equals("Insert") && group != null && group.getAttribute("DEF").endsWith("_" + id)) {
                    result.append(" +").append(par.getAttribute("begin"));
                } else if (command.getTagName().equals("Delete") && command.getAttribute("atNode").endsWith("_" + id)) {
                    result.append(" -").append(par.getAttribute("begin"));
                }
            }
        }
        // trim drops the leading space, so no match gives "".
        return result.toString().trim();
    }

    @Test
    void convertsHeadAndTimedGroups(@TempDir Path dir) throws Exception
    {
        Path in = dir.resolve("in.xmt");
        // Timeline traced: the par starts at 1s, so g1 plays 3 to 6 and repeats 6 to 9. g2 starts
        // at g1's end + 0.5 = 9.5 and ends at 1 + 9.5 = 10.5. The par ends at 11, where the seq
        // starts: g3 plays 11 to 13, the delay runs to 14, and g4 starts 1s later at 15. The total
        // duration is 15 + 4 = 19.
        Files.writeString(in, "<XMT-O>" + HEAD + "<body>"
            + "<par begin=\"1s\" dur=\"10s\"><group id=\"g1\" begin=\"2s\" dur=\"3s\" repeatCount=\"2\" rotation=\"180\">"
            + "<rectangle id=\"rc\" size=\"1 1\"/></group>"
            + "<group id=\"g2\" begin=\"g1.end+0.5s\" end=\"9.5s\"/></par>"
            + "<seq><group id=\"g3\" dur=\"2s\"/><delay dur=\"1s\"/><group id=\"g4\" begin=\"1s\" dur=\"4s\" fill=\"freeze\"><group id=\"g5\" dur=\"1s\"/></group></seq>"
            + "</body></XMT-O>");
        File out = dir.resolve("out.xmt").toFile();
        // Array holder so the runner can hand back the exit code.
        int[] code = new int[1];
        CommandLineTest.run(code, "xmto2xmta", "-o", out.getPath(), in.toString());
        assertEquals(0, code[0]);
        Document doc = read(out);
        assertEquals("XMT-A", doc.getDocumentElement().getTagName());
        Element size = first(doc, "size");
        assertEquals("320", size.getAttribute("pixelWidth"));
        assertEquals("240", size.getAttribute("pixelHeight"));
        assertEquals("true", first(doc, "commandStream").getAttribute("pixelMetric"));
        assertEquals("0.2 0.4 0.6", first(doc, "Background2D").getAttribute("backColor"));
        assertEquals("100 50", first(doc, "Layer2D").getAttribute("size"));
        NodeList metas = doc.getElementsByTagName("meta");
        assertEquals("author=me duration=19.0", ((Element) metas.item(0)).getAttribute("name") + "="
            + ((Element) metas.item(0)).getAttribute("content") + " " + ((Element) metas.item(1)).getAttribute("name")
            + "=" + ((Element) metas.item(1)).getAttribute("content"));
        // Each repeat of g1 is a separate insert and delete.
        assertEquals("+3.0 -6.0 +6.0 -9.0", steps(doc, "g1"));
        // a group's rotation is given in degrees and written in radians
        NodeList transforms = doc.getElementsByTagName("Transform2D");
        for (int i = 0; i < transforms.getLength(); i++) {
            String angle = ((Element) transforms.item(i)).getAttribute("rotationAngle");
            // Transform2D nodes without a rotationAngle give "" and are accepted; any other angle
            // must be 180° converted to π.
            assertTrue(angle.equals("") || Math.abs(Double.parseDouble(angle) - Math.PI) < 1e-6, angle);
        }
        // media in a group come and go with each of its repeats
        assertEquals("+3.0 -6.0 +6.0 -9.0", steps(doc, "rc"));
        assertEquals("+9.5 -10.5", steps(doc, "g2"));
        assertEquals("+11.0 -13.0", steps(doc, "g3"));
        // a delay takes up its time in the seq
        assertEquals("+15.0", steps(doc, "g4"));
    }

    @Test
    void aRootOtherThanXmtoIsAnError(@TempDir Path dir) throws Exception
    {
        Path in = dir.resolve("in.xmt");
        // The root is XMT-A, so the command must exit with ERROR, leave no in_a.xmt behind and
        // keep the input file.
        Files.writeString(in, "<XMT-A><Body/></XMT-A>");
        int[] code = new int[1];
        CommandLineTest.run(code, "xmto2xmta", in.toString());
        assertEquals(NorleVan.ERROR, code[0]);
        assertFalse(dir.resolve("in_a.xmt").toFile().exists());
        assertTrue(in.toFile().exists());
    }

    @Test
    void validationUsesTheSchemaFolderBeforeTheFallback(@TempDir Path dir) throws Exception
    {
        // Schema template: %s is the maxOccurs of XMT-O's children. "1" rejects the input's two
        // children (head and body); "unbounded" accepts them.
        String schema = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:x\""
            + " elementFormDefault=\"qualified\"><xs:element name=\"XMT-O\"><xs:complexType><xs:sequence>"
            + "<xs:any processContents=\"skip\" minOccurs=\"0\" maxOccurs=\"%s\"/></xs:sequence></xs:complexType>"
            + "</xs:element></xs:schema>";
        Files.createDirectories(dir.resolve("strict"));
        Files.createDirectories(dir.resolve("loose"));
        Files.writeString(dir.resolve("strict/xmt-o.xsd"), String.format(schema, "1"));
        Files.writeString(dir.resolve("loose/xmt-o.xsd"), String.format(schema, "unbounded"));
        Path in = dir.resolve("in.xmt");
        Files.writeString(in, "<XMT-O xmlns=\"urn:x\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xsi:schemaLocation=\"urn:x xmt-o.xsd\"><head/><body/></XMT-O>");
        int[] code = new int[1];
        // The strict schema is in the -sd folder, and failure shows that folder is consulted first
        // even though -fd holds a schema that would pass.
        CommandLineTest.run(code, "xmto2xmta", "-v", "yes", "-sd", dir.resolve("strict").toString(),
                            "-fd", dir.resolve("loose").toString(), in.toString());
        assertEquals(NorleVan.ERROR, code[0]);
        // With the folders swapped, the run passes, so the strict schema in -fd is not used when
        // -sd already has xmt-o.xsd. The same code array is reused and overwritten.
        CommandLineTest.run(code, "xmto2xmta", "-v", "yes", "-sd", dir.resolve("loose").toString(),
                            "-fd", dir.resolve("strict").toString(), in.toString());
        assertEquals(0, code[0]);
    }

    /** "duration before name" for each lead TemporalTransform that a meet group plays before a node. */
    static String leads(Document doc)
    {
        StringBuilder result = new StringBuilder();
        for (Element group : XmtoAnimationTest.with(doc, "TemporalGroup", "meet", "true")) {
            // getElementsByTagName("*") lists descendants in document order, so the second item is
            // the lead transform when there is one and the third is the node it precedes. This
            // expects at least three descendants.
            NodeList uses = group.getElementsByTagName("*");
            if (((Element) uses.item(1)).getTagName().equals("TemporalTransform")) {
                String lead = ((Element) uses.item(1)).getAttribute("USE");
                result.append(XmtoAnimationTest.one(doc, "TemporalTransform", "DEF", lead).getAttribute("optimalDuration"))
                    .append(" before ").append(((Element) uses.item(2)).getAttribute("USE")).append(" ");
            }
        }
        return result.toString().trim();
    }

    static Document convert(Path dir, String body) throws Exception
    {
        int[] code = new int[1];
        // Empty head; only the body varies. Each helper call asserts a zero exit code.
        Document doc = XmtoAnimationTest.convert(dir, "", body, new StringBuilder(), code);
        assertEquals(0, code[0]);
        return doc;
    }

    @Test
    void aSeqOfParsPlaysEachParAfterThePreviousOne(@TempDir Path dir) throws Exception
    {
        Document doc = convert(dir, "<seq><par id=\"pa\" dur=\"2s\"><rectangle id=\"ra\" size=\"1 1\"/></par>"
            + "<par id=\"pb\" dur=\"3s\"><rectangle id=\"rb\" size=\"2 2\"/></par></seq>");
        // Pars in a seq follow one another without lead transforms, so 2s + 3s gives a duration of
        // 5.0.
        assertEquals("", leads(doc));
        assertEquals("5.0", XmtoAnimationTest.one(doc, "meta", "name", "duration").getAttribute("content"));
    }

    @Test
    void aBeginOffsetOnMediaInAParLeadsItsTransform(@TempDir Path dir) throws Exception
    {
        Document doc = convert(dir, "<par><rectangle id=\"late\" size=\"10 10\" begin=\"1s\" dur=\"2s\"/>"
            + "<circle id=\"now\" radius=\"5\" dur=\"4s\"/></par>");
        // Only "late" has a begin offset, so only it gets a 1.0 lead; "now" starts with the par.
        assertEquals("1.0 before TEMPORALTRANSFORM_1_late", leads(doc));
    }

    @Test
    void aSyncbaseEndingBeforeItsParentBeginsNeverShows(@TempDir Path dir) throws Exception
    {
        // The first par runs 0 to 2 and the second runs 2 to 5. y would run 1 to 2.5 and is
        // clipped to begin at 2. z would run 0 to 1 and is inserted and deleted at 2. w's repeats
        // run 0.8s each: 0–0.8, 0.8–1.6, 1.6–2.4 and 2.4–3.2. Only the repeat that spans 2 and the
        // one after it remain.
        Document doc = convert(dir, "<par><group id=\"x\" dur=\"2s\"><circle radius=\"1\"/></group></par>"
            + "<par dur=\"3s\"><group id=\"y\" begin=\"x.end-1s\" dur=\"1.5s\"><circle radius=\"2\"/></group>"
            + "<group id=\"z\" begin=\"x.begin\" dur=\"1s\"><circle radius=\"3\"/></group>"
            + "<group id=\"w\" begin=\"x.begin\" dur=\"0.8s\" repeatCount=\"4\"><circle radius=\"4\"/></group></par>");
        assertEquals("+2.0 -2.5", steps(doc, "y"));
        assertEquals("+2.0 -2.0", steps(doc, "z"));
        // repeats before the parent begins are never seen: the first one shown is at 2.4
        assertEquals("+2.0 -2.4 +2.4 -3.2", steps(doc, "w"));
    }

    @Test
    void theContentOfAGroupAnEventBeginsEndsWithTheGroupsDur(@TempDir Path dir) throws Exception
    {
        Document doc = convert(dir, "<par dur=\"10s\"><rectangle id=\"btn\" size=\"40 30\"/>"
            + "<group id=\"pop\" begin=\"btn.click\" dur=\"2s\"><circle id=\"dot\" radius=\"15\"/></group></par>");
        // The conditional delete of "dot" is driven by a TimeSensor. Its cycleInterval must equal
        // the group's 2s dur, because the click, not the timeline, starts the group.
        Element route = XmtoAnimationTest.one(doc, "ROUTE", "toNode", "CONDITIONAL_DELETE_.*_dot");
        Element sensor = XmtoAnimationTest.one(doc, "TimeSensor", "DEF", route.getAttribute("fromNode"));
        assertEquals("2.0", sensor.getAttribute("cycleInterval"));
    }

    @Test
    void aSeqChildAfterOneAnEventEndsBeginsOnThatEvent(@TempDir Path dir) throws Exception
    {
        Document doc = convert(dir, "<par dur=\"10s\"><rectangle id=\"btn\" size=\"40 30\"/><seq>"
            + "<circle id=\"a\" radius=\"15\" end=\"btn.click\"/><circle id=\"b\" radius=\"5\" dur=\"2s\"/></seq></par>");
        // b's conditional insert is fed by a node that is itself fed by btn's TouchSensor, so b
        // begins on the click that ends a.
        Element route = XmtoAnimationTest.one(doc, "ROUTE", "toNode", "CONDITIONAL_INSERT_.*_b");
        assertEquals("TOUCHSENSOR_1_btn",
                     XmtoAnimationTest.one(doc, "ROUTE", "toNode", route.getAttribute("fromNode")).getAttribute("fromNode"));
    }
}
