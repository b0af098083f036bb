/*
 * Runs mp42xml on MP4 files bundled with the tests and checks the XML, the extracted streams and
 * the descriptor file it writes against values read straight from the input bytes. The find
 * helpers walk the box tree to locate box bodies. The ISO table layouts (tkhd, mdhd, stsz, stco,
 * stsc, co64, iods) are then read at fixed offsets to get the expected numbers. Other tests decode
 * object descriptors directly, check avgen round trips, the cap on mdat boxes and refusal of a
 * non-MP4 file.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norlevan.NorleVan;
import org.apache.xerces.parsers.DOMParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * mp42xml on av.mp4 (MPEG-4 video and AAC tracks) and scene.mp4 (a BIFS track with two frames,
 * version 1 mdhd/tkhd and co64, an OD track with an update and a remove in two chunks and two
 * sample entries, an iods). Box values are checked against the file's own bytes.
 */
class Mp42XmlTest
{
    @TempDir
    Path dir;

    /**
     * Copies the resource into the temporary directory and converts it with base name x into
     * dir/out. This gives x.xml, x_0.m4v, x_0.aac and, for scene.mp4, xBifs.xml and x.iods. The
     * copied path is returned so callers can read the input bytes.
     */
    private Path run(String name, int expected) throws Exception
    {
        Path in = dir.resolve(name);
        Files.copy(getClass().getResourceAsStream("/mp42xml/" + name), in);
        int[] code = new int[1];
        CommandLineTest.run(code, "mp42xml", "-d", dir.resolve("out").toString(), "-b", "x", in.toString());
        assertEquals(expected, code[0]);
        return in;
    }

    private Document xml(String name) throws Exception
    {
        DOMParser parser = new DOMParser();
        parser.parse(dir.resolve("out").resolve(name).toUri().toString());
        return parser.getDocument();
    }

    /** Body positions of the boxes of a type, in file order, looking inside the container boxes. */
    private static void find(ByteBuffer b, int from, int to, String type, List<Integer> found)
    {
        // Each box starts with a 4-byte big-endian size and a 4-byte type. The body offset from +
        // 8 is recorded, and the walk stops once fewer than 8 bytes remain.
        while (from + 8 <= to) {
            int size = b.getInt(from);
            String t = new String(new byte[] {b.get(from + 4), b.get(from + 5), b.get(from + 6), b.get(from + 7)});
            if (t.equals(type)) {
                found.add(from + 8);
            }
            // Only these container types are searched recursively, so boxes nested inside other
            // types are not found. Results stay in file order, so get(t) is the box of the t-th
            // track.
            if ("moov trak mdia minf stbl".contains(t)) {
                find(b, from + 8, from + size, type, found);
            }
            from += size;
        }
    }

    private static List<Integer> find(ByteBuffer b, String type)
    {
        List<Integer> found = new ArrayList<Integer>();
        find(b, 0, b.limit(), type, found);
        return found;
    }

    private static List<Element> elements(Element e, String name)
    {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = e.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static int attr(Element e, String name)
    {
        return Integer.parseInt(e.getAttribute(name));
    }

    @Test
    void audioAndVideoTracksGiveTheirBoxValuesAndSamples() throws Exception
    {
        ByteBuffer mp4 = ByteBuffer.wrap(Files.readAllBytes(run("av.mp4", 0)));
        Element moov = elements(xml("x.xml").getDocumentElement(), "moov").get(0);
        List<Element> traks = elements(moov, "trak");
        assertEquals(2, traks.size());
        byte[][] media = new byte[2][];
        for (int t = 0; t < 2; t++) {
            Element trak = traks.get(t);
            // For a version 0 tkhd the body is version/flags, creation time and modification time,
            // then the track ID at byte 12. For a version 0 mdhd the timescale sits at the same
            // byte 12.
            assertEquals(mp4.getInt(find(mp4, "tkhd").get(t) + 12), attr(trak, "trackID"));
            assertEquals(mp4.getInt(find(mp4, "mdhd").get(t) + 12), attr(elements(trak, "mdia").get(0), "timeScale"));
            int stsz = find(mp4, "stsz").get(t), stco = find(mp4, "stco").get(t), stsc = find(mp4, "stsc").get(t);
            List<Element> sizes = elements(trak, "sampleSize");
            // The stsz body holds version/flags, a common sample size and then the sample count at
            // byte 8; per-sample sizes start at byte 12.
            assertEquals(mp4.getInt(stsz + 8), sizes.size());
            List<Element> offsets = elements(trak, "chunkOffset");
            // The stco body holds version/flags and then the chunk count at byte 4; the 4-byte
            // offsets start at byte 8.
            assertEquals(mp4.getInt(stco + 4), offsets.size());
            // the samples of each chunk, in chunk order, from the stsc runs of the file
            ByteArrayOutputStream samples = new ByteArrayOutputStream();
            for (int c = 0, s = 0, run = 0; c < offsets.size(); c++) {
                assertEquals(mp4.getInt(stco + 8 + 4 * c), attr(offsets.get(c), "offset"));
                // stsc entries are 12 bytes: first chunk (1-based), samples per chunk and
                // description index. The walk moves to the next run when that run's first chunk
                // equals c + 1.
                if (run + 1 < mp4.getInt(stsc + 4) && mp4.getInt(stsc + 8 + 12 * (run + 1)) == c + 1) {
                    run++;
                }
                // Reads the current run's samples-per-chunk value, then copies that many samples
                // back to back from the chunk's offset.
                for (int k = 0, at = mp4.getInt(stco + 8 + 4 * c); k < mp4.getInt(stsc + 12 + 12 * run); k++, s++) {
                    int size = mp4.getInt(stsz + 12 + 4 * s);
                    assertEquals(size, attr(sizes.get(s), "size"));
                    // Audio samples get a 7-byte placeholder header so media[1] has the same
                    // layout as the ADTS file. Only bytes after each header are compared.
                    if (t == 1) {
                        samples.write(new byte[] {(byte) 0xFF, (byte) 0xF1, 0, 0, 0, 0, 0}, 0, 7);
                    }
                    samples.write(mp4.array(), at, size);
                    at += size;
                }
            }
            media[t] = samples.toByteArray();
        }
        // the video file is the decoder configuration, then the samples
        byte[] m4v = Files.readAllBytes(dir.resolve("out/x_0.m4v"));
        // The m4v file starts with a start code from the decoder configuration and ends with all
        // the samples in chunk order.
        assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xB0}, Arrays.copyOf(m4v, 4));
        assertArrayEquals(media[0], Arrays.copyOfRange(m4v, m4v.length - media[0].length, m4v.length));
        // the audio file is one ADTS frame (7-byte header, frame length in it) per sample
        byte[] aac = Files.readAllBytes(dir.resolve("out/x_0.aac"));
        assertEquals(media[1].length, aac.length);
        for (int i = 0; i < aac.length; ) {
            assertEquals((byte) 0xFF, aac[i]);
            // The 13-bit frame length spans the low 2 bits of byte 3, all of byte 4 and the top 3
            // bits of byte 5; a 27-byte frame has byte 4 = 3 and byte 5 = 0x60.
            int length = ((aac[i + 3] & 3) << 11) | ((aac[i + 4] & 0xFF) << 3) | ((aac[i + 5] & 0xFF) >> 5);
            assertArrayEquals(Arrays.copyOfRange(media[1], i + 7, i + length), Arrays.copyOfRange(aac, i + 7, i + length));
            i += length;
        }
    }

    @Test
    void mediaMuxedAgainByAvgenComesBackTheSame() throws Exception
    {
        run("av.mp4", 0);
        Path out = dir.resolve("out");
        int[] code = new int[1];
        // avgen remuxes the two extracted streams into y.mp4, which is then extracted again under
        // base name y.
        CommandLineTest.run(code, "avgen", out.resolve("x_0.m4v").toString(), out.resolve("x_0.aac").toString(),
                            out.resolve("y.mp4").toString());
        assertEquals(0, code[0]);
        CommandLineTest.run(code, "mp42xml", "-b", "y", out.resolve("y.mp4").toString());
        assertEquals(0, code[0]);
        for (String type : new String[] {"m4v", "aac"}) {
            assertArrayEquals(Files.readAllBytes(out.resolve("x_0." + type)), Files.readAllBytes(out.resolve("y_0." + type)));
        }
        // a file made today has header times past 2^31 seconds since 1904
        Element moov = elements(xml("y.xml").getDocumentElement(), "moov").get(0);
        for (Element header : new Element[] {moov, elements(moov, "trak").get(0), elements(moov, "mdia").get(0)}) {
            // A time above Integer.MAX_VALUE proves the header stores the full unsigned 32-bit
            // count rather than a truncated signed value.
            assertTrue(Long.parseLong(header.getAttribute("creationTime")) > Integer.MAX_VALUE, header.getNodeName());
            assertTrue(Long.parseLong(header.getAttribute("modifyTime")) > Integer.MAX_VALUE, header.getNodeName());
        }
    }

    @Test
    void sceneAndObjectDescriptorTracksGiveBifsXmlAndCommands() throws Exception
    {
        ByteBuffer mp4 = ByteBuffer.wrap(Files.readAllBytes(run("scene.mp4", 0)));
        Element bifs = xml("xBifs.xml").getDocumentElement();
        Element config = elements(bifs, "bifsConfig").get(0);
        assertEquals("5", config.getAttribute("nodeIdBits"));
        assertEquals("4", config.getAttribute("routeIdBits"));
        List<Element> frames = elements(bifs, "commandFrame");
        assertEquals(2, frames.size());
        assertEquals("1.0", frames.get(1).getAttribute("time"));
        // The URL must survive from the scene track into the decoded BIFS XML.
        assertEquals("OdId:3", elements(frames.get(0), "ImageTexture").get(0).getAttribute("url"));
        assertEquals("5.0 6.0", elements(frames.get(1), "ReplaceField").get(0).getAttribute("value"));

        Element root = xml("x.xml").getDocumentElement();
        assertEquals("xBifs.xml", elements(root, "sdsm").get(0).getAttribute("xmlFile"));
        // the second OD sample sits in its own chunk after a BIFS sample
        assertEquals("3", elements(root, "ObjectDescriptor").get(0).getAttribute("OdId"));
        assertEquals("1", elements(root, "EsIdRef").get(0).getAttribute("EsId"));
        assertEquals("3", elements(root, "ObjectDescrRemove").get(0).getAttribute("OdId"));
        // version 1 headers and 64-bit chunk offsets
        Element trak = elements(root, "trak").get(0);
        // Version 1 headers are 64-bit, and the XML splits them into Hi and low parts; the Hi
        // values here come from the bundled file.
        assertEquals("7", trak.getAttribute("creationTimeHi"));
        assertEquals("1", elements(trak, "mdia").get(0).getAttribute("durationHi"));
        // The co64 body holds version/flags and count, then 8-byte offsets from byte 8, so byte 16
        // is the second chunk's offset.
        assertEquals(mp4.getLong(find(mp4, "co64").get(0) + 16), attr(elements(trak, "chunkOffset").get(1), "offset"));
        // each sample entry is named after its own format
        Element stsd = elements(elements(root, "trak").get(1), "stsd").get(0);
        // The "*" wildcard returns every element below stsd in document order, so the first and
        // last items are the first and last sample entries.
        List<Element> entries = elements(stsd, "*");
        assertEquals("mp4s", entries.get(0).getNodeName());
        assertEquals("encs", entries.get(entries.size() - 1).getNodeName());
        // the iods file holds the descriptor of the iods box
        int iods = find(mp4, "iods").get(0);
        // The descriptor runs from after the iods version/flags (body + 4) to the end of the box,
        // which is its start (body - 8) plus its size.
        assertArrayEquals(Arrays.copyOfRange(mp4.array(), iods + 4, iods - 8 + mp4.getInt(iods - 8)),
                          Files.readAllBytes(dir.resolve("out/x.iods")));
        assertEquals((int) dir.resolve("out/x.iods").toFile().length(), attr(elements(root, "iods").get(0), "iodsFileSize"));
    }

    @Test
    void objectDescriptorGivesIdsProfilesAndItsEsDescriptorBytes() throws Exception
    {
        byte[] es = {3, 25, 0, 5, 0, 4, 17, 0x20, 0x11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 2, (byte) 0xAA, (byte) 0xBB, 6, 1, 2};
        ByteArrayOutputStream iod = new ByteArrayOutputStream();
        iod.write(new byte[] {0x10, 44, 1, (byte) 0xDF, 1, 2, 3, 4, 5});
        iod.write(es);
        iod.write(new byte[] {0x0e, 4, 0, 0, 0, 9, 0x0f, 2, 0, 5});
        // The bytes are the descriptor's tag, its length of 44 and a 16-bit word whose top 10 bits
        // are the ID. The word 0x01DF gives 0x01DF >> 6 = 7, and bit 4 is the inline-profiles
        // flag. The five profile bytes follow, the fifth being the graphics profile of 5.
        ObjectDescriptor od = new ObjectDescriptor(iod.toByteArray());
        assertEquals(7, od.getObjectDescriptorId());
        assertTrue(od.isIncludeInlineProfiles());
        assertEquals(5, od.getGraphicsProfileLevel());
        assertEquals(9, od.getEsId(0).trackId);
        // The second reference, from the 2-byte descriptor at the end, comes back as -5, so this
        // entry is reported negated, unlike the first.
        assertEquals(-5, od.getEsId(1).trackId);
        assertArrayEquals(es, od.getEsDescriptor(0));
        // In the word 0x00AF the ID is 0x00AF >> 6 = 2, and bit 5 is set, so a length byte and the
        // URL text follow instead of profiles.
        ObjectDescriptor url = new ObjectDescriptor(new byte[] {0x10, 6, 0, (byte) 0xAF, 3, 'a', '.', 'b'});
        assertEquals(2, url.getObjectDescriptorId());
        assertEquals("a.b", url.getUrl());
    }

    @Test
    void mediaDataBoxesPastTheCapacityAreDropped() throws Exception
    {
        Path in = run("av.mp4", 0);
        // Each appended box is only an 8-byte header with size 8 and type mdat, so 33 of them take
        // 264 bytes.
        ByteBuffer extra = ByteBuffer.allocate(33 * 8);
        for (int i = 0; i < 33; i++) {
            extra.putInt(8).put("mdat".getBytes());
        }
        Files.write(in, extra.array(), java.nio.file.StandardOpenOption.APPEND);
        int[] code = new int[1];
        CommandLineTest.run(code, "mp42xml", "-d", dir.resolve("out").toString(), "-b", "many", in.toString());
        assertEquals(0, code[0]);
        // Whatever mdat boxes the file held before, plus the 33 appended ones, only 32 appear in
        // the XML.
        assertEquals(32, xml("many.xml").getElementsByTagName("mdat").getLength());
    }

    @Test
    void aFileThatIsNotMp4IsAnError() throws Exception
    {
        Path in = dir.resolve("text.mp4");
        Files.writeString(in, "This is a plain text file, not a movie.\n");
        int[] code = new int[1];
        // Plain text cannot be parsed as boxes, so the command must exit with ERROR.
        CommandLineTest.run(code, "mp42xml", "-d", dir.toString(), in.toString());
        assertEquals(NorleVan.ERROR, code[0]);
    }
}
