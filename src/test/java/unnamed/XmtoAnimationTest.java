package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XmtoAnimationTest
{
    static final String LAYOUT = "<layout><topLayout width=\"320\" height=\"240\"/></layout>";

    /** Converts head and body; the messages go to errors, the exit code to code[0]. */
    static Document convert(Path dir, String head, String body, StringBuilder errors, int[] code) throws Exception
    {
        Path in = dir.resolve("in.xmt");
        Path out = dir.resolve("out.xmt");
        Files.writeString(in, "<XMT-O><head>" + LAYOUT + head + "</head><body>" + body + "</body></XMT-O>");
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try {
            CommandLineTest.run(code, "xmto2xmta", "-o", out.toString(), in.toString());
        } finally {
            System.setErr(err);
        }
        errors.append(buffer);
        return XmtoToXmtaTest.read(out.toFile());
    }

    /** The elements with that tag whose attribute holds the value. */
    static List<Element> with(Document doc, String tag, String attribute, String value)
    {
        List<Element> result = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (e.getAttribute(attribute).matches(value)) {
                result.add(e);
            }
        }
        return result;
    }

    static Element one(Document doc, String tag, String attribute, String value)
    {
        List<Element> found = with(doc, tag, attribute, value);
        assertEquals(1, found.size(), tag + " " + attribute + "=" + value);
        return found.get(0);
    }

    static String begin(Element e)
    {
        for (org.w3c.dom.Node n = e; n != null; n = n.getParentNode()) {
            if (n instanceof Element && ((Element) n).getTagName().equals("par")) {
                return ((Element) n).getAttribute("begin");
            }
        }
        return null;
    }

    @Test
    void animationsAndTransitionsBecomeSensorsInterpolatorsRoutesAndChoices(@TempDir Path dir) throws Exception
    {
        String head = "<transition id=\"bw\" type=\"barWipe\" subtype=\"topToBottom\" dur=\"1s\" direction=\"reverse\"/>"
            + "<transition id=\"vb\" type=\"venetianBlind\" subtype=\"vertical\" dur=\"2s\">"
            + "<param name=\"_NUMBER_OF_SLATS_\" value=\"3\"/></transition>"
            + "<transition id=\"xx\" type=\"noSuchWipe\" dur=\"1s\"/>"
            + "<transition id=\"fd\" type=\"fade\" subtype=\"fadeToColor\" dur=\"1s\" fadeColor=\"red\"/>";
        String body = "<par dur=\"20s\"><group id=\"g1\" begin=\"1s\" dur=\"10s\" translation=\"5 5\" transIn=\"bw\" transOut=\"vb\"/>"
            + "<group id=\"g2\" dur=\"2s\" transIn=\"xx\"/>"
            + "<animate id=\"a1\" targetElement=\"g1\" attributeName=\"rotation\" begin=\"2s\" dur=\"2s\" repeatCount=\"2\""
            + " values=\"0;1;3\" keyTimes=\"0;0.25;1\" fill=\"freeze\"/>"
            + "<animate id=\"a2\" targetElement=\"g1\" attributeName=\"scale\" begin=\"3s\" dur=\"1s\" by=\"1 1\"/>"
            + "<animateMotion id=\"m1\" targetElement=\"g1\" begin=\"1s\" dur=\"4s\" from=\"0 0\" to=\"100 50\" calcMode=\"discrete\"/>"
            + "<animate id=\"a3\" targetElement=\"g1\" attributeName=\"rotation\" begin=\"r1.click\" dur=\"2s\" to=\"2\"/>"
            + "<animate id=\"a4\" targetElement=\"r1\" attributeName=\"rotation\" dur=\"2s\" to=\"2\"/>"
            + "<animate id=\"a5\" targetElement=\"g1\" attributeName=\"rotation\" dur=\"2s\" values=\"0;x\"/>"
            + "<animate id=\"a6\" targetElement=\"g1\" attributeName=\"rotation\" begin=\"2s\" end=\"r1.click\" dur=\"2s\" to=\"2\"/>"
            + "<rectangle id=\"r1\" dur=\"12s\" size=\"20 20\" transIn=\"fd\"/>"
            + "<rectangle id=\"r2\" begin=\"2s\" dur=\"6s\" size=\"5 5\" transOut=\"bw\"/>"
            + "<backdrop id=\"b1\" color=\"blue\" dur=\"10s\"/>"
            + "<animateColor id=\"c1\" targetElement=\"b1\" attributeName=\"color\" values=\"red;#00ff00;blue\""
            + " calcMode=\"paced\" begin=\"1s\" dur=\"3s\"/>"
            + "<set id=\"s1\" targetElement=\"g1\" attributeName=\"translation\" to=\"30 40\" begin=\"3s\" dur=\"2s\"/>"
            + "<set id=\"s2\" targetElement=\"g1\" attributeName=\"rotation\" to=\"1.5\" begin=\"r1.click\"/>"
            + "<set id=\"s3\" targetElement=\"b1\" attributeName=\"color\" to=\"yellow\" begin=\"6s\"/>"
            + "</par>";
        StringBuilder errors = new StringBuilder();
        int[] code = new int[1];
        Document doc = convert(dir, head, body, errors, code);
        assertEquals(1, code[0], errors.toString());

        // animate: a looping sensor driving a scalar interpolator with the given key times, routed to the transform
        Element sensor = one(doc, "TimeSensor", "DEF", ".*_a1");
        assertEquals("2.0", sensor.getAttribute("cycleInterval"));
        assertEquals("true", sensor.getAttribute("loop"));
        assertEquals("2.0", begin(sensor));
        Element interpolator = one(doc, "ScalarInterpolator", "DEF", ".*_a1");
        assertEquals("0.0 0.25 1.0", interpolator.getAttribute("key"));
        assertEquals("0.0 1.0 3.0", interpolator.getAttribute("keyValue"));
        Element fraction = one(doc, "ROUTE", "toNode", interpolator.getAttribute("DEF"));
        assertEquals(sensor.getAttribute("DEF"), fraction.getAttribute("fromNode"));
        Element route = one(doc, "ROUTE", "fromNode", interpolator.getAttribute("DEF"));
        assertTrue(route.getAttribute("toNode").matches("TRANSFORM2D_\\d+_g1"));
        assertEquals("rotationAngle", route.getAttribute("toField"));
        // frozen after two repeats: the sensor stops at the active end, the fill lasts to the par's end
        Element stop = one(doc, "Replace", "atNode", sensor.getAttribute("DEF"));
        assertEquals("6.0", begin(stop));
        assertEquals("false", stop.getAttribute("value"));
        assertEquals("20.0", begin(one(doc, "Delete", "atNode", sensor.getAttribute("DEF"))));

        // by animation from the underlying scale, removed and restored at its end
        Element scale = one(doc, "PositionInterpolator2D", "DEF", ".*_a2");
        assertEquals("1.0 1.0 2.0 2.0", scale.getAttribute("keyValue"));
        assertEquals("4.0", begin(one(doc, "Delete", "atNode", scale.getAttribute("DEF"))));
        Element restore = one(doc, "Replace", "atField", "scale");
        assertEquals("4.0", begin(restore));
        assertEquals("1 1", restore.getAttribute("value"));

        // discrete motion holds each value for its share of the duration
        Element motion = one(doc, "PositionInterpolator2D", "DEF", ".*_m1");
        assertEquals("0.0 0.5 0.5 1.0", motion.getAttribute("key"));
        assertEquals("0.0 0.0 0.0 0.0 100.0 50.0 100.0 50.0", motion.getAttribute("keyValue"));
        assertEquals("translation", one(doc, "ROUTE", "fromNode", motion.getAttribute("DEF")).getAttribute("toField"));

        // a target without animatable attributes, or a value that does not parse, leaves the animation out
        assertTrue(errors.toString().contains("<animate id=\"a4\">: attribute targetElement has an invalid value \"r1\""));
        assertTrue(errors.toString().contains("<animate id=\"a5\">: attribute values has an invalid value \"0;x\""));
        assertTrue(with(doc, "TimeSensor", "DEF", ".*_a[45]").isEmpty());
        // an end that waits for an event keeps the begin offset
        assertEquals("2.0", begin(one(doc, "TimeSensor", "DEF", ".*_a6")));

        // colors, paced by their distance, routed to the backdrop's color
        Element colors = one(doc, "ColorInterpolator", "DEF", ".*_c1");
        assertEquals("0.0 0.5 1.0", colors.getAttribute("key"));
        assertEquals("1.0 0.0 0.0 0.0 1.0 0.0 0.0 0.0 1.0", colors.getAttribute("keyValue"));
        assertEquals("backColor", one(doc, "ROUTE", "fromNode", colors.getAttribute("DEF")).getAttribute("toField"));
        // a set of the color replaces it with that color
        Element yellow = one(doc, "Replace", "value", "1.0 1.0 0.0");
        assertEquals("backColor 6.0", yellow.getAttribute("atField") + " " + begin(yellow));

        // an event begin: an interpolated animation is left out with a report, a set is armed by valuators
        assertTrue(with(doc, "TimeSensor", "DEF", ".*_a3").isEmpty());
        assertTrue(errors.toString().contains("<animate id=\"a3\">: its event timing is not supported"), errors.toString());
        Element set = one(doc, "Replace", "value", "30.0 40.0");
        assertEquals("3.0", begin(set));
        assertEquals("translation", set.getAttribute("atField"));
        assertTrue(set.getAttribute("atNode").matches("TRANSFORM2D_\\d+_g1"));
        Element armed = one(doc, "Replace", "value", "1.5");
        assertEquals("Conditional", ((Element) armed.getParentNode().getParentNode()).getTagName());
        assertEquals(5, with(doc, "Valuator", "DEF", ".*_s2").size());
        String touch = one(doc, "TouchSensor", "DEF", "TOUCHSENSOR_\\d+_r1").getAttribute("DEF");
        assertEquals("touchTime", with(doc, "ROUTE", "fromNode", touch).get(0).getAttribute("fromField"));

        // a fade to a color lays a shape of that color over the media
        Element fade = one(doc, "Insert", "atNode", "SWITCH_\\d+_r1");
        Element overlay = (Element) fade.getElementsByTagName("Material2D").item(0);
        assertEquals("1.0 0.0 0.0", overlay.getAttribute("emissiveColor"));
        assertEquals("RECTANGLE_1_r1", ((Element) fade.getElementsByTagName("Rectangle").item(0)).getAttribute("USE"));

        // transIn and transOut are choices 1 and 2 of the group's inner switch; the blind has 3 slats
        List<Element> choices = with(doc, "Insert", "atNode", "SWITCH_\\d+_g1");
        assertEquals(2, choices.size());
        String innerSwitch = choices.get(0).getAttribute("atNode");
        assertTrue(innerSwitch.matches("SWITCH_\\d+_g1"));
        assertEquals(innerSwitch, one(doc, "Switch", "DEF", innerSwitch).getAttribute("DEF"));
        List<String> picks = new ArrayList<>();
        for (Element e : with(doc, "Replace", "atNode", innerSwitch)) {
            picks.add(e.getAttribute("atField") + "=" + e.getAttribute("value") + " in " + e.getParentNode().getNodeName());
        }
        // transIn is shown at once, transOut after its delay; each returns to choice 0 when its sensor stops
        assertEquals("[whichChoice=1 in par, whichChoice=0 in buffer, whichChoice=2 in buffer, whichChoice=0 in buffer]",
                     picks.toString());
        assertEquals(3, choices.get(1).getElementsByTagName("Layer2D").getLength());
        // the blind (2s) ends with the group: 8s after the group's insert at 1s
        assertEquals(1, with(doc, "TimeSensor", "cycleInterval", "8.0").size());
        // a media's transOut (1s) ends with it: 5s into its 6s
        assertEquals(1, with(doc, "TimeSensor", "cycleInterval", "5.0").size());
        // the wipe spans the 5 by 5 rectangle plus a margin of twice the line width, top to bottom in reverse
        assertEquals("7.0 14.0 7.0 0.0", one(doc, "PositionInterpolator2D", "keyValue", "7.0 .*").getAttribute("keyValue"));
        assertTrue(errors.toString().contains("the transition type noSuchWipe"), errors.toString());
    }

    @Test
    void everyTransitionTypeAddsAChoiceAndReverseSwapsItsSubtype(@TempDir Path dir) throws Exception
    {
        String[][] types = {{"barnDoorWipe", "vertical"}, {"barnDoorWipe", "horizontal"}, {"barWipe", "leftToRight"},
            {"boxWipe", "topLeft"}, {"fourBoxWipe", "cornersIn"}, {"irisWipe", "rectangle"}, {"slideWipe", "fromLeft"},
            {"snakeWipe", "topLeftHorizontal"}, {"spiralWipe", "topLeftClockwise"}, {"venetianBlind", "horizontal"},
            {"waterfallWipe", "verticalLeft"}, {"zoom", "zoomIn"}, {"fade", "crossfade"}};
        StringBuilder head = new StringBuilder();
        StringBuilder body = new StringBuilder("<par>");
        for (int i = 0; i < types.length; i++) {
            head.append("<transition id=\"t").append(i).append("\" type=\"").append(types[i][0]).append("\" subtype=\"")
                .append(types[i][1]).append("\" dur=\"1s\"").append(i == 0 ? " direction=\"reverse\"" : "").append("/>");
            body.append("<group id=\"g").append(i).append("\" dur=\"3s\" transIn=\"t").append(i).append("\">")
                .append("<transitionFilter type=\"").append(types[i][0].equals("fade") ? "barWipe" : types[i][0])
                .append("\" subtype=\"").append(types[i][0].equals("fade") ? "leftToRight" : types[i][1])
                .append("\" begin=\"1s\" dur=\"1s\"/></group>");
        }
        StringBuilder errors = new StringBuilder();
        Document doc = convert(dir, head.toString(), body.append("</par>").toString(), errors, new int[1]);
        for (int i = 0; i < types.length - 1; i++) {
            assertEquals(2, with(doc, "Insert", "atNode", "SWITCH_\\d+_g" + i + "$").size(), types[i][0]);
            assertEquals(1, with(doc, "Replace", "atNode", "SWITCH_\\d+_g" + i + "$").stream()
                .filter(e -> e.getAttribute("value").equals("2")).count(), types[i][0]);
        }
        // a fade needs a shape to fade, which a group does not have: its choice is left out and the filter takes index 1
        int fade = types.length - 1;
        assertEquals(1, with(doc, "Insert", "atNode", "SWITCH_\\d+_g" + fade + "$").size());
        assertEquals("1", with(doc, "Replace", "atNode", "SWITCH_\\d+_g" + fade + "$").stream()
            .filter(e -> !e.getAttribute("value").equals("0")).findFirst().get().getAttribute("value"));
        // barnDoorWipe vertical in reverse plays as horizontal
        List<Element> doors = with(doc, "PositionInterpolator2D", "keyValue", ".+");
        assertEquals(doors.get(2).getAttribute("keyValue"), doors.get(0).getAttribute("keyValue"));
        assertNotEquals(doors.get(2).getAttribute("keyValue"), doors.get(1).getAttribute("keyValue"));
    }

    static Object[] values(ValueOperations ops)
    {
        return ops.getKeyValues();
    }

    @Test
    void keysAndValuesFollowTheSmilValueRules()
    {
        Float[] list = {0f, 1f, 3f};
        // paced: keys by distance
        ValueOperations paced = new FloatValueOps(null, null, null, null, list, null, null, null, null, null, "paced",
                                                  null, null, null, false);
        assertArrayEquals(new Float[] {0f, 1f / 3, 1f}, paced.getKeys());
        // discrete: each value held to the next key time, keyTimes ignored when their count differs
        ValueOperations discrete = new FloatValueOps(null, null, null, null, list, null, null, null, null,
                                                     new Float[] {0f, 1f}, "discrete", null, null, null, false);
        assertArrayEquals(new Float[] {0f, 1f / 3, 1f / 3, 2f / 3, 2f / 3, 1f}, discrete.getKeys());
        assertArrayEquals(new Float[] {0f, 0f, 1f, 1f, 3f, 3f}, values(discrete));
        // additive values add the underlying value; a to animation starts at it and is not additive
        assertArrayEquals(new Float[] {10f, 11f, 13f}, values(new FloatValueOps(null, null, null, 10f, list, null, "sum",
            null, null, null, null, null, null, null, false)));
        assertArrayEquals(new Float[] {2f, 5f}, values(new FloatValueOps(null, null, 5f, 2f, null, null, "sum", null,
            null, null, null, null, null, null, false)));
        // from and by
        assertArrayEquals(new Float[] {1f, 3f}, values(new FloatValueOps(1f, 2f, null, 7f, null, null, null, null, null,
            null, null, null, null, null, false)));
        // colors add per component up to 255
        java.awt.Color[] colors = (java.awt.Color[]) values(new ColorValueOps(null, new java.awt.Color(200, 0, 0), null,
            new java.awt.Color(100, 10, 0), null, null, null, null, null, null, null, null, null, null, false));
        assertEquals(new java.awt.Color(255, 10, 0), colors[1]);
        assertEquals("0.39215687 0.039215688 0.0 1.0 0.039215688 0.0", ColorUtils.toColorString(colors));
    }
}
