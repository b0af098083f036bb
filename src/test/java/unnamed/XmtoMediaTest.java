package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import norlevan.NorleVan;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XmtoMediaTest
{
    @TempDir
    File dir;

    private Document convert(String body, int expectedCode, String... printed) throws Exception
    {
        File in = new File(dir, "in.xmt");
        // The shared head gets a defs block with material m1 (blue) before its closing tag; the
        // first test later finds this as the first Material2D inserted under ROOT_DEFS_GROUP_.
        String head = XmtoToXmtaTest.HEAD.replace("</head>", "<defs><material id=\"m1\" color=\"blue\"/></defs></head>");
        Files.writeString(in.toPath(), "<XMT-O>" + head + "<body>" + body + "</body></XMT-O>");
        File out = new File(dir, "out.xmt");
        int[] code = new int[1];
        PrintStream err = System.err;
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // Messages are captured while the command runs, and the finally block restores System.err
        // so that later tests print normally even if the run throws.
        System.setErr(new PrintStream(messages, true));
        try {
            CommandLineTest.run(code, "xmto2xmta", "-o", out.getPath(), in.getPath());
        } finally {
            System.setErr(err);
        }
        String text = messages.toString();
        // The captured messages are the failure text, so a wrong exit code shows what the
        // converter reported.
        assertEquals(expectedCode, code[0], text);
        for (String part : printed) {
            assertTrue(text.contains(part), text);
        }
        return XmtoToXmtaTest.read(out);
    }

    /** The nearest ancestor with that tag. */
    private static Element up(Element e, String tag)
    {
        // Starts at the parent, so e itself never matches; non-element nodes are skipped. An
        // ancestor with that tag must exist, because the loop stops only on a match.
        org.w3c.dom.Node n = e.getParentNode();
        while (!(n instanceof Element) || !((Element) n).getTagName().equals(tag)) {
            n = n.getParentNode();
        }
        return (Element) n;
    }

    private static Element first(Element e, String tag)
    {
        // Takes the first descendant in document order; this is null when there is none.
        return (Element) e.getElementsByTagName(tag).item(0);
    }

    private static Element first(Document doc, String tag)
    {
        return first(doc.getDocumentElement(), tag);
    }

    /** "objectTypeIndication/streamType" of the object descriptor an od:// url names. */
    private static String od(Document doc, String url)
    {
        NodeList ods = doc.getElementsByTagName("ObjectDescriptor");
        for (int i = 0; i < ods.getLength(); i++) {
            Element od = (Element) ods.item(i);
            if (url.equals("od://" + od.getAttribute("objectDescriptorID"))) {
                Element config = (Element) od.getElementsByTagName("DecoderConfigDescriptor").item(0);
                return config.getAttribute("objectTypeIndication") + "/" + config.getAttribute("streamType");
            }
        }
        throw new AssertionError("no object descriptor " + url);
    }

    @Test
    void convertsMediaGraphicsAndTheirAppearance() throws Exception
    {
        // The 4 by 3 PNG is the source for both the texture and the img.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pic.png"));
        Files.write(new File(dir, "sound.aac").toPath(), AvgenTest.adts(5, new ArrayList<byte[]>()));
        ByteArrayOutputStream m4v = new ByteArrayOutputStream();
        // The video file is the AvgenTest.vol header followed by three AvgenTest.vop frames; the
        // first is built with 0 and the other two with 1 as the first argument.
        m4v.write(AvgenTest.vol(true));
        for (int k = 0; k < 3; k++) {
            m4v.write(AvgenTest.vop(k == 0 ? 0 : 1, 0, k, 12));
        }
        Files.write(new File(dir, "clip.m4v").toPath(), m4v.toByteArray());
        int[] code = new int[1];
        // Runs avgen with the audio and video files and film.mp4 as its last argument; exit code 0
        // is required before film.mp4 is used as a source with the fragment #4.
        CommandLineTest.run(code, "avgen", new File(dir, "sound.aac").getPath(), new File(dir, "clip.m4v").getPath(),
                            new File(dir, "film.mp4").getPath());
        assertEquals(0, code[0]);

        Document doc = convert("<par>"
            + "<rectangle id=\"rect\" size=\"40 20\" begin=\"1s\" dur=\"5s\"><material color=\"red\" filled=\"true\">"
            + "<outline color=\"#0000FF\" width=\"2\"/></material><transformation translation=\"10 20\" rotation=\" 90deg\"/>"
            + "<texture src=\"pic.png\"/></rectangle>"
            + "<circle id=\"circ\" radius=\"15\"/>"
            + "<string id=\"str\" textLines='\"Hello\" \"World\"'><fontStyle family='\"SANS\"' style=\"BOLD\" justify=\"MIDDLE; FIRST\"/></string>"
            + "<points id=\"pts\" coord=\"0 0 10 10\"/><lines id=\"ln\" coord=\"0 0 10 10 20 0\" coordIndex=\"0 1 2 -1\"/>"
            + "<polygons id=\"pg\" coord=\"0 0 10 0 10 10\" coordIndex=\"0 1 2 -1\"/>"
            + "<curve id=\"cv\" points=\"0 0 5 5 10 0\" type=\"0 1\" fineness=\"0.8\"/>"
            + "<img id=\"im\" src=\"pic.png\" begin=\"1s\"><chromakey keyColor=\"white\"/></img>"
            + "<video id=\"vid\" src=\"clip.m4v\" begin=\"1s\" region=\"r1\"/><video id=\"mp4\" src=\"film.mp4#4\" begin=\"1s\"/>"
            + "<audio id=\"aud\" src=\"sound.aac\" begin=\"2s\" dur=\"1s\"/></par>", 0);

        // The optimizers drop the DEFs nothing uses, so nodes are found by their place.
        Element rectangle = first(doc, "Rectangle");
        assertEquals("40 20", rectangle.getAttribute("size"));
        Element rectShape = up(rectangle, "Shape");
        Element material = first(rectShape, "Material2D");
        // The material colour red becomes emissiveColor 1.0 0.0 0.0, and its outline colour
        // #0000FF becomes lineColor 0.0 0.0 1.0.
        assertEquals("1.0 0.0 0.0 true", material.getAttribute("emissiveColor") + " " + material.getAttribute("filled"));
        assertEquals("0.0 0.0 1.0", first(material, "LineProperties").getAttribute("lineColor"));
        String textureUrl = first(rectShape, "ImageTexture").getAttribute("url");
        assertEquals("109/4", od(doc, textureUrl));
        Element transform = up(rectShape, "Transform2D");
        // The rotation " 90deg", with its leading space, becomes radians: 90 × π / 180 printed as
        // the float 1.5707964.
        assertEquals("10 20 1.5707964", transform.getAttribute("translation") + " " + transform.getAttribute("rotationAngle"));
        assertEquals("15", first(doc, "Circle").getAttribute("radius"));
        assertEquals("\"Hello\" \"World\"", first(doc, "Text").getAttribute("string"));
        Element font = first(first(doc, "Text"), "FontStyle");
        // The justify value "MIDDLE; FIRST" is split at the semicolon into two quoted strings;
        // style stays unquoted.
        assertEquals("\"SANS\" BOLD \"MIDDLE\" \"FIRST\"", font.getAttribute("family") + " " + font.getAttribute("style") + " "
            + font.getAttribute("justify"));
        assertEquals("0 0 10 10", first(first(doc, "PointSet2D"), "Coordinate2D").getAttribute("point"));
        assertEquals("0 1 2 -1", first(doc, "IndexedLineSet2D").getAttribute("coordIndex"));
        assertEquals("0 1 2 -1", first(doc, "IndexedFaceSet2D").getAttribute("coordIndex"));
        assertEquals("0 1 0.8", first(doc, "Curve2D").getAttribute("type") + " " + first(doc, "Curve2D").getAttribute("fineness"));
        Element key = first(doc, "MaterialKey");
        assertEquals("1.0 1.0 1.0", key.getAttribute("keyColor"));
        assertEquals("109/4", od(doc, first(up(key, "Appearance"), "ImageTexture").getAttribute("url")));
        NodeList movies = doc.getElementsByTagName("MovieTexture");
        // Both the raw m4v clip and the mp4 track selected by #4 resolve to descriptors with the
        // same decoder settings.
        assertEquals("32/4", od(doc, ((Element) movies.item(0)).getAttribute("url")));
        assertEquals("32/4", od(doc, ((Element) movies.item(1)).getAttribute("url")));
        Element audio = first(doc, "AudioSource");
        assertEquals("64/5", od(doc, audio.getAttribute("url")));
        Element defsMaterial = (Element) doc.getElementsByTagName("Material2D").item(0);
        assertEquals("0.0 0.0 1.0", defsMaterial.getAttribute("emissiveColor"));
        assertTrue(up(defsMaterial, "Insert").getAttribute("atNode").startsWith("ROOT_DEFS_GROUP_"));
        // The video goes into its region's group; the audio's TemporalTransform times its stream; the texture's
        // object descriptor leaves with its rectangle.
        assertTrue(up((Element) movies.item(0), "Insert").getAttribute("atNode").startsWith("REGION_ORDEREDGROUP_"));
        assertEquals(audio.getAttribute("url"), up(audio, "TemporalTransform").getAttribute("url"));
        Element remove = first(doc, "ObjectDescriptorRemove");
        // The rectangle begins at 1s and lasts 5s, so its texture's descriptor is removed in a par
        // that begins at 6.0.
        assertEquals(textureUrl + " 6.0",
                     "od://" + remove.getAttribute("objectDescriptorId") + " " + ((Element) remove.getParentNode()).getAttribute("begin"));
    }

    @Test
    void aMissingMediaFileIsAWarning() throws Exception
    {
        // A missing source makes the command exit with NorleVan.WARNING and name the file, but the
        // texture still gets a descriptor, with both config values "0".
        Document doc = convert("<par><img id=\"gone\" src=\"nothere.png\" begin=\"1s\"/></par>", NorleVan.WARNING, "nothere.png");
        assertEquals("0/0", od(doc, first(doc, "ImageTexture").getAttribute("url")));
    }

    @Test
    void aClickInsertsTheMediaItBegins() throws Exception
    {
        Document doc = convert("<par><rectangle id=\"rect\" size=\"4 2\" begin=\"1s\"/>"
            + "<circle id=\"circ\" radius=\"5\" begin=\"rect.click\" dur=\"2s\"/>"
            + "<group begin=\"rect.click\"><circle radius=\"4\"/></group></par>", 0);
        // the content of a group the click begins waits for it too
        assertEquals("Conditional", up((Element) doc.getElementsByTagName("Circle").item(1), "Conditional").getTagName());
        // The first Circle in document order is circ, which the click on rect begins.
        Element conditional = up(first(doc, "Circle"), "Conditional");
        // The TouchSensor sits inside the rectangle's Transform2D.
        String sensor = first(up(first(doc, "Rectangle"), "Transform2D"), "TouchSensor").getAttribute("DEF");
        // The leading and trailing spaces let contains(" " + name + " ") match whole DEFs only,
        // not DEFs that start or end with another's name.
        String valuators = " ";
        boolean activated = false;
        NodeList routes = doc.getElementsByTagName("ROUTE");
        // Two passes are needed because a valuator's route to the Conditional may come before the
        // touchTime route that records that valuator; the second pass catches it.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < routes.getLength(); i++) {
                Element route = (Element) routes.item(i);
                if (route.getAttribute("fromNode").equals(sensor) && route.getAttribute("fromField").equals("touchTime")) {
                    valuators += route.getAttribute("toNode") + " ";
                }
                // A route counts as activation when it comes from a recorded valuator's outSFBool
                // and goes to the Conditional that holds circ.
                activated |= valuators.contains(" " + route.getAttribute("fromNode") + " ") && route.getAttribute("fromField").equals("outSFBool")
                    && route.getAttribute("toNode").equals(conditional.getAttribute("DEF"));
            }
        }
        assertTrue(activated, "the click on the rectangle activates the Conditional that inserts the circle");
    }

    @Test
    void textIsLaidOutWithoutADisplay()
    {
        // The font is built and text laid out directly through TextUtil; with MIDDLE justification
        // the first line's x coordinate must be positive.
        java.awt.Font font = TextUtil.toJavaFont(new String[] {"SANS"}, "BOLD", 12, true, 1);
        assertEquals(java.awt.Font.BOLD, font.getStyle());
        assertTrue(TextUtil.layoutText(new String[] {"Hello"}, font, 1, true, 1, "MIDDLE", "FIRST", true)[0].getXCoord() > 0);
    }
}
