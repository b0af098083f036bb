/*
 * Checks TimingModel.parseClock on SMIL clock values. Through XmtoToXmtaConverter it also checks
 * how repeat, end, fill and syncbase begins set the times of each group's commands. convert wraps
 * a body in an XMT-O document and writes into an empty XMT-A one, and steps lists the times in
 * seconds, with + before Insert times and - before Delete times.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** The SMIL timing rules, seen in the scene times of the groups' Insert and Delete commands. */
class TimingModelTest
{
    static Document parse(String xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static Document convert(String body) throws Exception
    {
        Document xmta = parse("<XMT-A/>");
        new XmtoToXmtaConverter().convert(parse("<XMT-O><body>" + body + "</body></XMT-O>"), xmta);
        return xmta;
    }

    @Test
    void clockValues()
    {
        assertEquals(1500, TimingModel.parseClock("1.5s"));
        assertEquals(500, TimingModel.parseClock("500ms"));
        assertEquals(90000, TimingModel.parseClock("1.5min"));
        assertEquals(3600000, TimingModel.parseClock("1h"));
        // Minutes and seconds: 1 min 2.5 s is 62500 ms. Below, 1 h 2 min 3 s is 3723000 ms, and a
        // bare number counts as seconds.
        assertEquals(62500, TimingModel.parseClock("01:02.5"));
        assertEquals(3723000, TimingModel.parseClock("1:02:03"));
        assertEquals(-2000, TimingModel.parseClock("-2s"));
        assertEquals(3000, TimingModel.parseClock("3"));
    }

    @Test
    void repeatEndAndClipping() throws Exception
    {
        Document doc = convert("<par dur=\"10s\"><group id=\"a\" dur=\"2s\" repeatCount=\"2.5\"/>"
            + "<group id=\"b\" dur=\"2s\" repeatCount=\"indefinite\" end=\"3s\"/>"
            + "<group id=\"c\" dur=\"3s\" repeatDur=\"4s\"/>"
            + "<group id=\"d\" begin=\"8s\" dur=\"5s\"/></par>");
        // a plays 2.5 repeats of 2 s, so it restarts at 2 and 4 and stops at 5. b repeats without
        // limit until its end at 3. c's second 3 s repeat is cut at its repeatDur of 4. d would
        // run to 13, but the par ends at 10.
        assertEquals("+0.0 -2.0 +2.0 -4.0 +4.0 -5.0", XmtoToXmtaTest.steps(doc, "a"));
        assertEquals("+0.0 -2.0 +2.0 -3.0", XmtoToXmtaTest.steps(doc, "b"));
        assertEquals("+0.0 -3.0 +3.0 -4.0", XmtoToXmtaTest.steps(doc, "c"));
        assertEquals("+8.0 -10.0", XmtoToXmtaTest.steps(doc, "d"));
    }

    @Test
    void fill() throws Exception
    {
        Document doc = convert("<par dur=\"6s\"><group id=\"a\" dur=\"2s\" fill=\"freeze\"/>"
            + "<group id=\"b\" dur=\"2s\"/><group id=\"c\" begin=\"1s\"/></par><group id=\"d\"><group id=\"e\" dur=\"1s\"/></group>");
        // freeze keeps a until the par ends at 6 s, while b goes at 2. c has no duration, so it
        // lasts until the par ends.
        assertEquals("+0.0 -6.0", XmtoToXmtaTest.steps(doc, "a"));
        assertEquals("+0.0 -2.0", XmtoToXmtaTest.steps(doc, "b"));
        assertEquals("+1.0 -6.0", XmtoToXmtaTest.steps(doc, "c"));
        // untimed at the top: inserted after the par and never deleted (e's Delete keeps d's group DEF'd)
        assertEquals("+6.0", XmtoToXmtaTest.steps(doc, "d"));
    }

    @Test
    void syncbaseBegins() throws Exception
    {
        Document doc = convert("<par><group id=\"a\" begin=\"b.end+1s\" dur=\"1s\"/>"
            + "<group id=\"b\" begin=\"1s\" dur=\"2s\"/><group id=\"c\" begin=\"b.begin-0.5s\" dur=\"1s\"/></par>"
            + "<par><group id=\"e\" begin=\"a.begin\" dur=\"2s\"/></par>");
        // b runs from 1 to 3, so a begins at b.end + 1 = 4 and c at b.begin - 0.5 = 0.5.
        assertEquals("+4.0 -5.0", XmtoToXmtaTest.steps(doc, "a"));
        assertEquals("+0.5 -1.5", XmtoToXmtaTest.steps(doc, "c"));
        // the second par starts at 5s, so e is clipped to its parent's begin
        assertEquals("+5.0 -6.0", XmtoToXmtaTest.steps(doc, "e"));
    }
}
