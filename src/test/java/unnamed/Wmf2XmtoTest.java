/*
 * Builds a small Windows metafile byte by byte and runs NorleVan's wmf2xmto and xmto2xmta commands
 * on it. The tests read the XML written to check geometry, colours, fonts and an exported bitmap.
 * drawing fills the instance's little-endian buffer with headers and a fixed list of records
 * through record, and child walks a tag path below the n-th element with a given tag. Expected
 * coordinates follow from the 200 x 100 window: by default shapes are centred with y pointing
 * down, so a point (x, y) becomes (x - 100, y - 50).
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import norlevan.NorleVan;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class Wmf2XmtoTest
{
    @TempDir
    Path dir;

    /** Little-endian words of the metafile. */
    private final ByteBuffer wmf = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);

    private void record(int function, int... words)
    {
        // The record size counts 16-bit words: the 32-bit size field and the function code take 3,
        // plus one per argument.
        wmf.putInt(3 + words.length).putShort((short) function);
        for (int w : words) {
            wmf.putShort((short) w);
        }
    }

    /** A 200 x 100 drawing at 96 units per inch. */
    private File drawing() throws Exception
    {
        wmf.putInt(0x9ac6cdd7).putShort((short) 0).putShort((short) 0).putShort((short) 0)
           .putShort((short) 200).putShort((short) 100).putShort((short) 96).putInt(0).putShort((short) 0);
        wmf.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(0)
           .putShort((short) 3).putInt(0).putShort((short) 0);
        record(0x020B, 0, 0);                              // window origin
        record(0x020C, 100, 200);                          // window extent
        record(0x02FC, 0, 0x00ff, 0, 0);                   // brush 0: solid red
        record(0x012D, 0);
        record(0x02FA, 0, 2, 0, 0, 0x00ff);                // pen 1: blue, 2 wide
        record(0x012D, 1);
        // The arguments run bottom, right, top, left, so this is (10,10)-(60,40). Its middle (35,
        // 25), once centred, becomes (-65, -25), which the test below expects.
        record(0x041B, 40, 60, 10, 10);                    // rectangle (10,10)-(60,40)
        record(0x01F0, 0);                                 // delete the brush: index 0 is free again
        record(0x02FC, 0, 0xff00, 0, 0);                   // brush 0: solid green
        record(0x012D, 0);
        record(0x0418, 50, 160, 20, 100);                  // ellipse (100,20)-(160,50)
        // The first word is the point count, followed by x, y pairs: (10,60), (50,90) and (90,60).
        record(0x0325, 3, 10, 60, 50, 90, 90, 60);         // polyline
        record(0x0324, 3, 120, 60, 180, 60, 150, 95);      // polygon
        record(0x02FB, 16, 0, 0, 0, 700, 0, 0, 0, 0, 'A' | 'r' << 8, 'i' | 'a' << 8, 'l', 0); // font 2
        record(0x012D, 2);
        record(0x0209, 0xff00, 0);                         // text colour green
        // The text's length comes first, then its characters packed two to a word, then y before
        // x.
        record(0x0521, 2, 'H' | 'i' << 8, 80, 100);        // "Hi" at (100,80)
        int[] stretch = {0x20, 0xcc, 0, 2, 2, 0, 0, 20, 40, 5, 150,       // from 2 x 2 into (150,5), 40 x 20
                         40, 0, 2, 0, 2, 0, 1, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                         0x00ff, 0xff00, 0, 0, 0xffff, 0xffff, 0xffff, 0}; // 24 bit: a blue row, a white row above
        record(0x0f43, stretch);
        // After the two words of the raster operation come height, width, y and x.
        record(0x061D, 0x0062, 0xff, 10, 20, 90, 0);       // whiteness over (0,90), 20 x 10
        // A record with function 0 ends the metafile.
        record(0);
        File file = dir.resolve("drawing.wmf").toFile();
        // Only the bytes written so far are saved, not the whole 1024-byte buffer.
        Files.write(file.toPath(), java.util.Arrays.copyOf(wmf.array(), wmf.position()));
        return file;
    }

    private static int run(String... args)
    {
        return new NorleVan().run(args);
    }

    private static Document read(File file) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    private static Element child(Document doc, String tag, int index, String path)
    {
        // An empty path returns the tag's own element, because splitting "" yields one empty name
        // that the loop skips. Otherwise each name in turn takes the first matching descendant.
        Element e = (Element) doc.getElementsByTagName(tag).item(index);
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                e = (Element) e.getElementsByTagName(name).item(0);
            }
        }
        return e;
    }

    @Test
    void convertsTheRecordsIntoXmtoElements() throws Exception
    {
        File wmf = drawing();
        assertEquals(NorleVan.OK, run("wmf2xmto", "-c", dir.toString(), wmf.getPath()));
        Document doc = read(dir.resolve("drawing.xmt").toFile());
        assertEquals("XMT-O", doc.getDocumentElement().getTagName());
        // At the default scale the layout keeps the metafile's width of 200 units.
        assertEquals("200", child(doc, "topLayout", 0, "").getAttribute("width"));
        // centered, y down: (x - 100, y - 50)
        Element rect = child(doc, "rectangle", 0, "");
        assertEquals("50.0 30.0", rect.getAttribute("size"));
        assertEquals("-65.0 -25.0", child(doc, "rectangle", 0, "transformation").getAttribute("translation"));
        assertEquals("#ff0000", child(doc, "rectangle", 0, "material").getAttribute("color"));
        Element outline = child(doc, "rectangle", 0, "material/outline");
        assertEquals("#0000ff 2.0 solid", outline.getAttribute("color") + " " + outline.getAttribute("width")
                     + " " + outline.getAttribute("style"));
        assertEquals("15.0", child(doc, "circle", 0, "").getAttribute("radius"));
        // The ellipse (100,20)-(160,50) is 60 by 30, so radius 15 with an x scale of 2 covers it.
        // Its centre (130, 35) moves to (30, -15).
        assertEquals("30.0 -15.0", child(doc, "circle", 0, "transformation").getAttribute("translation"));
        assertEquals("2.0 1.0", child(doc, "circle", 0, "transformation").getAttribute("scale"));
        assertEquals("#00ff00", child(doc, "circle", 0, "material").getAttribute("color"));
        // The polyline points (10,60), (50,90) and (90,60) are each shifted by (-100, -50), and
        // the polygon's points (120,60), (180,60) and (150,95) the same way.
        assertEquals("-90.0 10.0; -50.0 40.0; -10.0 10.0", child(doc, "lines", 0, "").getAttribute("coord"));
        assertEquals("20.0 10.0; 80.0 10.0; 50.0 45.0", child(doc, "polygons", 0, "").getAttribute("coord"));
        assertEquals("\"Hi\"", child(doc, "string", 0, "").getAttribute("textLines"));
        // Text drawn at (100, 80) ends up at (0, 30).
        assertEquals("0.0 30.0", child(doc, "string", 0, "transformation").getAttribute("translation"));
        assertEquals("#00ff00", child(doc, "string", 0, "material").getAttribute("color"));
        // The font record's height of 16 appears as size 16. The expected style is BOLD and the
        // family Arial with a SANS fallback.
        Element font = child(doc, "string", 0, "fontStyle");
        assertEquals("16.0 BOLD \"Arial\" ;\"SANS\"", font.getAttribute("size") + " " + font.getAttribute("style")
                     + " " + font.getAttribute("family"));
        assertEquals("40.0 20.0", child(doc, "rectangle", 1, "").getAttribute("size"));
        // The bitmap's destination at (150, 5), sized 40 x 20, has its centre at (170, 15), which
        // gives (70, -35).
        assertEquals("70.0 -35.0", child(doc, "rectangle", 1, "transformation").getAttribute("translation"));
        String src = child(doc, "rectangle", 1, "texture").getAttribute("src");
        // The whiteness area at (0, 90), sized 20 x 10, has its centre at (10, 95), which gives
        // (-90, 45).
        assertEquals("-90.0 45.0 White", child(doc, "rectangle", 2, "transformation").getAttribute("translation")
                     + " " + child(doc, "rectangle", 2, "material").getAttribute("color"));
        // The texture src is relative to the output directory. The 2 x 2 bitmap's rows are stored
        // bottom up, so the white row is the image's top row (y 0) and the blue row is y 1.
        BufferedImage image = ImageIO.read(dir.resolve(src).toFile());
        assertEquals(2, image.getWidth());
        assertEquals(0xffffff, image.getRGB(0, 0) & 0xffffff);
        assertEquals(0x0000ff, image.getRGB(0, 1) & 0xffffff);
    }

    @Test
    void xmto2xmtaReadsTheXmtoWritten() throws Exception
    {
        File wmf = drawing();
        run("wmf2xmto", "-c", dir.toString(), wmf.getPath());
        File out = dir.resolve("drawing_a.xmt").toFile();
        // This conversion is expected to finish with WARNING rather than OK.
        assertEquals(NorleVan.WARNING, run("xmto2xmta", "-o", out.getPath(), dir.resolve("drawing.xmt").toString()));
        Document doc = read(out);
        // point lists lose the XMT-O separators
        assertEquals("-90.0 10.0 -50.0 40.0 -10.0 10.0", child(doc, "IndexedLineSet2D", 0, "Coordinate2D").getAttribute("point"));
        assertEquals(3, doc.getElementsByTagName("Rectangle").getLength());
        assertEquals("\"Hi\"", child(doc, "Text", 0, "").getAttribute("string"));
        assertTrue(child(doc, "ImageTexture", 0, "").getAttribute("url").startsWith("od://"));
    }

    @Test
    void sizeAndPlacementOptionsScaleAndMoveTheDrawing() throws Exception
    {
        File wmf = drawing();
        // At 200% every length doubles: the width becomes 400, the rectangle 100 x 60, and its
        // offset (-65, -25) becomes (-130, -50).
        run("wmf2xmto", "-c", dir.toString(), "-d", "double", "-r", "200%", wmf.getPath());
        Document doc = read(dir.resolve("double.xmt").toFile());
        assertEquals("400", child(doc, "topLayout", 0, "").getAttribute("width"));
        assertEquals("100.0 60.0", child(doc, "rectangle", 0, "").getAttribute("size"));
        assertEquals("-130.0 -50.0", child(doc, "rectangle", 0, "transformation").getAttribute("translation"));
        // a size without % is the width in units; the top left corner at the origin, y up
        run("wmf2xmto", "-c", dir.toString(), "-d", "small", "-r", "100", "-noCenter", "-yUp", wmf.getPath());
        doc = read(dir.resolve("small.xmt").toFile());
        // -r 100 sets the width to 100, a scale of 0.5, so the height is 50. Uncentred and with y
        // up, the rectangle's middle (35, 25) halves to (17.5, 12.5) and flips to (17.5, -12.5).
        assertEquals("50", child(doc, "topLayout", 0, "").getAttribute("height"));
        assertEquals("17.5 -12.5", child(doc, "rectangle", 0, "transformation").getAttribute("translation"));
    }

    @Test
    void aMissingFileIsReportedWithTheBundleMessage()
    {
        // System.err is swapped for a buffer to catch the message. It is restored in finally, so
        // later tests print normally even if run throws.
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        int code;
        try {
            code = run("wmf2xmto", "-c", dir.toString(), "nosuch.wmf");
        } finally {
            System.setErr(err);
        }
        assertEquals(NorleVan.ERROR, code);
        assertTrue(buffer.toString().contains("The WMF file \"nosuch.wmf\" does not exist."), buffer.toString());
    }
}
