/*
 * Tests content control, xmtaMedia, backdrop, use and hotspots, and the XMT-A optimizers. The
 * conversion tests write an XMT-O file, run xmto2xmta with command-line options and inspect the
 * parsed output by tag and nesting. Other tests call AttributeTarget, ConvertContext and Optimizer
 * directly. MEDIA is raw XMT-A whose Replace targets the Appearance DEF A at the same time, so it
 * exercises folding.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Content control (switch, system tests, customTest), xmtaMedia and the XMT-A optimizers. */
class XmtoSwitchTest
{
    /** Raw XMT-A: a Shape whose material a Replace at the same time sets. */
    static final String MEDIA = "<xmtaMedia type=\"2D\" dur=\"4s\"><xmto:nodes><Shape><appearance><Appearance DEF=\"A\">"
        + "<material><Material2D emissiveColor=\"0.8 0.8 0.8\" filled=\"true\"/></material></Appearance></appearance>"
        + "<geometry><Rectangle size=\"2.0 2.0\"/></geometry></Shape></xmto:nodes><xmto:cmds>"
        + "<Replace atNode=\"A\" atField=\"material\"><Material2D emissiveColor=\"1 0 0\" filled=\"true\"/></Replace>"
        + "</xmto:cmds></xmtaMedia>";

    /**
     * Skips text and other non-element siblings; an element sibling must follow, because the loop
     * only ends on one.
     */
    static Element next(org.w3c.dom.Node node)
    {
        do {
            node = node.getNextSibling();
        } while (!(node instanceof Element));
        return (Element) node;
    }

    @Test
    void switchPicksTheFirstChildWhoseTestsPassAndTheOutputIsOptimized(@TempDir Path dir) throws Exception
    {
        Path in = dir.resolve("in.xmt");
        // xmlns:xmto is declared so that the xmto:nodes and xmto:cmds elements in MEDIA parse.
        StringBuilder xmto = new StringBuilder("<XMT-O xmlns:xmto=\"urn:x\"><head><customAttributes>"
            + "<customTest id=\"ct\" override=\"visible\"/></customAttributes></head><body><switch>");
        for (String child : new String[] {"id=\"fr\" systemLanguage=\"fr\"",
                                          "id=\"fast\" systemLanguage=\"en\" systemBitrate=\"56000\"",
                                          "id=\"custom\" customTest=\"ct\"", "id=\"any\""}) {
            xmto.append("<group ").append(child).append(">").append(MEDIA).append("</group>");
        }
        Files.writeString(in, xmto.append("</switch></body></XMT-O>").toString());
        File out = dir.resolve("out.xmt").toFile();
        int[] code = new int[1];
        // With language en-US,en, bitrate 28800 and ct=on, fr fails on language and fast fails
        // because it needs 56000 > 28800. custom passes on ct, and any, though it would pass too,
        // is never reached because the first passing child wins.
        CommandLineTest.run(code, "xmto2xmta", "-o", out.getPath(), "-systemLanguage", "en-US,en",
                            "-systemBitrate", "28800", "-customTest", "ct=on", in.toString());
        assertEquals(0, code[0]);
        Document doc = XmtoToXmtaTest.read(out);
        String text = new String(Files.readAllBytes(out.toPath()));
        // nesting collapsed: the group's Insert holds its innermost group only
        Element insert = (Element) doc.getElementsByTagName("Insert").item(0);
        // getElementsByTagName("*") lists descendants in document order, so item 0 is the Insert's
        // outermost element child.
        Element group = (Element) insert.getElementsByTagName("*").item(0);
        assertEquals("OrderedGroup ORDEREDGROUP_3_custom", group.getTagName() + " " + group.getAttribute("DEF"));
        assertFalse(text.contains("_fr\"") || text.contains("_fast\"") || text.contains("_any\""));
        // the material Replace folded into the Appearance, whose DEF nothing uses any more
        assertEquals(1, doc.getElementsByTagName("Replace").getLength(), "the scene Replace only");
        assertEquals("1 0 0", XmtoToXmtaTest.first(doc, "Material2D").getAttribute("emissiveColor"));
        // Once the Replace is folded, nothing refers to A any more, so the optimizer removes its
        // DEF.
        assertFalse(XmtoToXmtaTest.first(doc, "Appearance").hasAttribute("DEF"));
        // default values dropped, empty elements removed, unused DEFs gone
        assertFalse(XmtoToXmtaTest.first(doc, "Rectangle").hasAttribute("size"));
        assertEquals(0, doc.getElementsByTagName("TouchSensor").getLength());
        assertFalse(text.contains("ROOT_BACKGROUND_GROUP") || text.contains("DEF=\"TEMPORALTRANSFORM"));
    }

    @Test
    void backdropUseAndHotspotsComeOutAsTheirHandlersBuildThem(@TempDir Path dir) throws Exception
    {
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("bg.png").toFile());
        Path in = dir.resolve("in.xmt");
        Files.writeString(in, "<XMT-O xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:xmto=\"urn:x\"><body><par>"
            + "<backdrop id=\"bd\" src=\"bg.png\" color=\"blue\" dur=\"5s\"/>"
            + "<defs><xmtaMedia id=\"x\" type=\"2D\"><xmto:nodes><Shape/></xmto:nodes></xmtaMedia></defs>"
            + "<use xlink:href=\"#x\" begin=\"1s\" dur=\"2s\"/>"
            + "<rectangle size=\"20 20\"><hotspots id=\"hs\"><circle radius=\"3\"/></hotspots></rectangle></par></body></XMT-O>");
        File out = dir.resolve("out.xmt").toFile();
        int[] code = new int[1];
        CommandLineTest.run(code, "xmto2xmta", "-o", out.getPath(), "-base", "http://host/", in.toString());
        assertEquals(0, code[0]);
        Document doc = XmtoToXmtaTest.read(out);
        Element background = XmtoToXmtaTest.first(doc, "Background2D");
        // The backdrop's blue colour becomes backColor 0.0 0.0 1.0, alongside the url of its
        // image's descriptor.
        assertEquals("0.0 0.0 1.0", background.getAttribute("backColor"));
        Element od = XmtoToXmtaTest.first(doc, "ObjectDescriptor");
        assertEquals("od://" + od.getAttribute("objectDescriptorID"), background.getAttribute("url"));
        assertEquals("http://host/bg.png", XmtoToXmtaTest.first(doc, "StreamSource").getAttribute("url"));
        // The first element after the Background2D's enclosing command must be the Replace that
        // sets set_bind to true on it.
        Element bind = next(background.getParentNode());
        assertEquals("Replace " + background.getAttribute("DEF") + " set_bind true", bind.getTagName() + " "
            + bind.getAttribute("atNode") + " " + bind.getAttribute("atField") + " " + bind.getAttribute("value"));
        // the use places the defs group of the xmtaMedia again
        String used = "", defs = "";
        NodeList groups = doc.getElementsByTagName("OrderedGroup");
        for (int i = 0; i < groups.getLength(); i++) {
            Element group = (Element) groups.item(i);
            used += group.getAttribute("USE");
            // The group's parent is the Insert, and its atNode tells whether the group went into
            // the defs.
            if (((Element) group.getParentNode()).getAttribute("atNode").startsWith("ROOT_DEFS_GROUP")) {
                defs = group.getAttribute("DEF");
            }
        }
        // All USE values are concatenated, so this holds when the only USE among the OrderedGroups
        // names the group inserted at ROOT_DEFS_GROUP.
        assertEquals(defs, used);
        // the hotspot group sits beside the rectangle's Shape and receives the circle
        Element hotspot = next(XmtoToXmtaTest.first(doc, "Rectangle").getParentNode().getParentNode());
        assertTrue(hotspot.getAttribute("DEF").endsWith("_hs"));
        // Five levels up from the Circle is the Insert that adds it, whose atNode must be the
        // hotspot group.
        Element circleInsert = (Element) XmtoToXmtaTest.first(doc, "Circle").getParentNode().getParentNode()
            .getParentNode().getParentNode().getParentNode();
        assertEquals(hotspot.getAttribute("DEF"), circleInsert.getAttribute("atNode"));
    }

    @Test
    void aUseAClickBeginsGetsItsTransition(@TempDir Path dir) throws Exception
    {
        Path in = dir.resolve("in.xmt");
        Files.writeString(in, "<XMT-O xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:xmto=\"urn:x\"><head>"
            + "<transition id=\"bw\" type=\"barWipe\" dur=\"1s\"/></head><body><par><rectangle id=\"r\" size=\"2 2\"/>"
            + "<defs><xmtaMedia id=\"x\" type=\"2D\"><xmto:nodes><Shape/></xmto:nodes></xmtaMedia></defs>"
            + "<use xlink:href=\"#x\" begin=\"r.click\" dur=\"3s\" transIn=\"bw\"/></par></body></XMT-O>");
        File out = dir.resolve("out.xmt").toFile();
        int[] code = new int[1];
        CommandLineTest.run(code, "xmto2xmta", "-o", out.getPath(), in.toString());
        assertEquals(0, code[0]);
        // A use that a click begins still gets its transIn; the barWipe shows up as a
        // PositionInterpolator2D.
        assertTrue(XmtoToXmtaTest.read(out).getElementsByTagName("PositionInterpolator2D").getLength() > 0, "the wipe");
    }

    @Test
    void systemTestsFollowTheSmilRules()
    {
        AttributeTarget target = new AttributeTarget();
        // On a fresh AttributeTarget with no values set, both calls return true.
        assertTrue(target.setFifthText("fr") && target.setFirstNumber(1000000), "a test without a terminal value passes");
        target.setValue("systemLanguage", "de, en");
        target.setValue("systemBitrate", "28800");
        target.setValue("systemScreenSize", "480X640");
        target.setValue("systemCaptions", "on");
        target.setValue("systemComponent", "urn:a urn:b");
        // With the value "de, en", setFifthText accepts "fr,en-US" and rejects "english" and the
        // empty string.
        assertTrue(target.setFifthText("fr,en-US"));
        assertFalse(target.setFifthText("english"));
        assertFalse(target.setFifthText(""));
        // With 28800 set, setFirstNumber accepts 28800 and rejects 28801.
        assertTrue(target.setFirstNumber(28800));
        assertFalse(target.setFirstNumber(28801));
        // With the value "480X640", setDimensions accepts a Dimension of width 640 and height 480
        // but not 480 by 640.
        assertTrue(target.setDimensions(new Dimension(640, 480)));
        assertFalse(target.setDimensions(new Dimension(480, 640)));
        assertTrue(target.setSecondSwitch(true));
        assertFalse(target.setSecondSwitch(false));
        assertTrue(target.setSecondText("urn:b urn:a"));
        assertFalse(target.setSecondText("urn:a urn:c"));
        target.setValue("systemLanguage", "en-US");
        // Once the value is "en-US", setFifthText rejects "en".
        assertFalse(target.setFifthText("en"));
    }

    @Test
    void customTestsUseTheUsersStateOnlyWhenVisible()
    {
        ConvertContext context = new ConvertContext();
        context.setUserState("a", false);
        context.setUserState("urn:b", true);
        context.addCustomTest("a", true, true, null);
        context.addCustomTest("b", false, true, "urn:b");
        context.addCustomTest("hidden", true, false, null);
        context.setUserState("hidden", false);
        // a's user state false overrides its true, so a fails. b takes urn:b's state, true.
        // hidden's false state is ignored, so "b+hidden" passes. "b+a" fails because a fails, and
        // an unknown name fails.
        assertFalse(context.evaluateCustomTest("a"));
        assertTrue(context.evaluateCustomTest("b+hidden"));
        assertFalse(context.evaluateCustomTest("b+a"));
        assertFalse(context.evaluateCustomTest("undefined"));
    }

    @Test
    void aReplaceFoldsOnlyWhenItStartsWithItsTarget() throws Exception
    {
        // The Appearance A is inserted at 1; one Replace begins at the same 1 and another at 2.
        Document doc = TimingModelTest.parse("<XMT-A><par begin=\"1\"><Insert atNode=\"R\"><Appearance DEF=\"A\"/></Insert></par>"
            + "<par begin=\"1\"><Replace atNode=\"A\" atField=\"material\"><Material2D filled=\"true\"/></Replace></par>"
            + "<par begin=\"2\"><Replace atNode=\"A\" atField=\"texture\"><ImageTexture url=\"x\"/></Replace></par></XMT-A>");
        // Runs every optimization that OptimizationTypes.getTypes returns, with a new converter.
        new Optimizer().runOptimizations(new XmtoToXmtaConverter(), doc, OptimizationTypes.getTypes());
        Element appearance = XmtoToXmtaTest.first(doc, "Appearance");
        // The texture Replace at 2 still targets A, so the DEF stays; only the Replace that begins
        // at 1 folds into the Appearance.
        assertEquals("A", appearance.getAttribute("DEF"));
        assertEquals(1, appearance.getElementsByTagName("material").getLength());
        assertEquals(0, appearance.getElementsByTagName("texture").getLength());
        assertEquals("texture", XmtoToXmtaTest.first(doc, "Replace").getAttribute("atField"));
    }
}
