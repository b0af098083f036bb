/*
 * Tests the media playback layer end to end. A bundled 40 x 24 clip is copied into a temporary
 * directory, optionally converted with the avgen command, opened as a MediaFile and passed to the
 * handler factory through play, whose clock is a one-element array that the test advances by hand.
 * The registry passed to the factory receives the track's frame buffers. Each test then drives the
 * handler's processor with processDue and samples the centre pixel of the buffered image, allowing
 * a small error per channel. Further tests cover decoding the raw stream's first frame, id
 * assignment in SlotScheduler, and an RTCP sender report and app packet written and read back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import norlevan.NorleVan;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaybackTest
{
    @TempDir
    File dir;

    /** 40 x 24 MPEG-4 video, 5 frames a second: a red, a blue and a green frame. */
    File video() throws IOException
    {
        // The clip is copied to a real file because avgen and MediaFile.open take paths.
        // REPLACE_EXISTING matters because firstFrameDecodesToTheVideoSize calls video() twice
        // into the same temporary directory.
        File m4v = new File(dir, "rbg.m4v");
        try (InputStream in = getClass().getResourceAsStream("/playback/rbg.m4v")) {
            Files.copy(in, m4v.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return m4v;
    }

    /** The image's centre pixel as 0xRRGGBB. */
    static int centre(Image image)
    {
        // Wrapping the image in an ImageIcon makes Swing load it fully, so its width and height
        // are known before it is drawn onto a TYPE_INT_RGB copy with a fixed pixel layout. For a
        // 40 x 24 frame the pixel read is (20, 12), and the mask drops the alpha byte.
        ImageIcon icon = new ImageIcon(image);
        BufferedImage b = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        b.getGraphics().drawImage(icon.getImage(), 0, 0, null);
        return b.getRGB(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    static void assertColour(int expected, int actual)
    {
        // Checks the blue, green and red bytes in turn (shifts 0, 8 and 16). Each may differ from
        // the expected value by at most 7, so lossy coding still passes; a failure prints the
        // actual colour in hex.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs(((expected >> shift) & 255) - ((actual >> shift) & 255)) < 8, Integer.toHexString(actual));
        }
    }

    static AbstractSampleHandler play(MediaFile file, long[] now, HandlerRegistry registry) throws IOException
    {
        // The lambda reads now[0] on every call, so a test moves the player's clock by writing to
        // the array. The config is null when the track has no sample entry. The tests later fetch
        // the frame buffers from the registry by track id.
        Track track = file.getTrack();
        Object config = (track.getEntry() != null) ? track.getEntry().getConfig() : null;
        return Mpeg4HandlerFactory.createHandler(track.getObjectType(), track, file, () -> now[0], registry, (ConfigBase) config);
    }

    @Test
    void videoTrackOfAnAvgenMp4PlaysThroughTheFactory() throws Exception
    {
        File mp4 = new File(dir, "v.mp4");
        int[] code = new int[1];
        // avgen turns the raw stream into an MP4 file, and the command's exit code comes back
        // through code[0].
        CommandLineTest.run(code, "avgen", video().getPath(), mp4.getPath());
        assertEquals(NorleVan.OK, code[0]);
        MediaFile file = MediaFile.open(mp4.getPath());
        long[] now = {0};
        HandlerRegistry registry = new HandlerRegistry();
        AbstractSampleHandler handler = play(file, now, registry);
        assertTrue(handler instanceof I4w5);
        SampleProcessor processor = handler.getProcessor();
        assertTrue(processor instanceof SampleEntryProcessor);
        FrameBuffers frames = registry.get(file.getTrack().getTrackId());
        assertTrue(frames instanceof I4w3);
        // At 5 frames a second the frames fall due at 0, 200 and 400 ms. At time 0 only the red
        // frame is due, and a second call at the same time has nothing to do.
        assertEquals(1, processor.processDue());
        assertColour(0xFF0000, centre(frames.getImage()));
        assertEquals(0, processor.processDue());
        // Two frames fall due before the renderer looks: it gets the newer one.
        now[0] = 400;
        // At 400 ms the blue frame (200 ms) and the green frame (400 ms) are both processed, but
        // the buffer shows only the green one.
        assertEquals(2, processor.processDue());
        Image image = frames.getImage();
        assertEquals(40, image.getWidth(null));
        assertColour(0x00FF00, centre(image));
        // Once all three frames are consumed, processDue is expected to return -1 rather than 0.
        assertEquals(-1, processor.processDue());
        file.close();
    }

    @Test
    void stillImagesAndOtherTypesGetTheirHandlers() throws Exception
    {
        // A solid blue 16 x 8 picture is saved twice: as a JPEG that is opened directly, and as a
        // PNG that avgen wraps into an MP4. Both must end up in frame buffers of the same kind.
        BufferedImage picture = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = picture.getGraphics();
        g.setColor(java.awt.Color.BLUE);
        g.fillRect(0, 0, 16, 8);
        File jpg = new File(dir, "a.jpg");
        File png = new File(dir, "b.png");
        ImageIO.write(picture, "jpg", jpg);
        ImageIO.write(picture, "png", png);
        File mp4 = new File(dir, "p.mp4");
        CommandLineTest.run(new int[1], "avgen", png.getPath(), mp4.getPath());
        String[] files = {jpg.getPath(), mp4.getPath()};
        Class[] handlers = {I4w6.class, I4w7.class};
        for (int i = 0; i < 2; i++) {
            MediaFile file = MediaFile.open(files[i]);
            HandlerRegistry registry = new HandlerRegistry();
            AbstractSampleHandler handler = play(file, new long[1], registry);
            assertEquals(handlers[i], handler.getClass());
            FrameBuffers frames = registry.get(file.getTrack().getTrackId());
            assertTrue(frames instanceof I4w4);
            // No image exists until the processor has handled the single sample.
            assertNull(frames.getImage());
            assertEquals(1, handler.getProcessor().processDue());
            assertEquals(16, frames.getImage().getWidth(null));
            assertColour(0x0000FF, centre(frames.getImage()));
        }

        // AAC has no frame buffers and so no handler; the audio handlers take stream type 5 only.
        File aac = new File(dir, "a.aac");
        Files.write(aac.toPath(), AvgenTest.adts(3, new ArrayList<byte[]>()));
        MediaFile audio = MediaFile.open(aac.getPath());
        HandlerRegistry registry = new HandlerRegistry();
        assertNull(play(audio, new long[1], registry));
        assertNull(registry.get(0));
        long[] now = {30};
        AbstractSampleHandler text = new TextSampleHandler();
        // The text handler is initialised by hand on the same audio track with no registry. With
        // the clock at 30 it processes two samples in one call, and its current sample is the one
        // at index 1.
        text.init(audio.getTrack(), audio, () -> now[0], null);
        assertTrue(text.getProcessor() instanceof TextSampleProcessor);
        assertEquals(2, text.getProcessor().processDue());
        assertEquals(1, text.getProcessor().getCurrent().index);
        MediaFile still = MediaFile.open(png.getPath());
        // For a still-image track, the hint handler's init is expected to fail with an
        // IOException.
        assertThrows(IOException.class, () -> new HintSampleHandler().init(still.getTrack(), still, () -> 0, null));
    }

    @Test
    void firstFrameDecodesToTheVideoSize() throws Exception
    {
        // decodeFirstFrame returns the picture size in slot 0 and an ImageIcon of the first frame
        // in slot 1.
        Object[] frame = I4q4.decodeFirstFrame(Files.newInputStream(video().toPath()));
        // The planes cover 48 x 32 (whole macroblocks); the picture is 40 x 24.
        assertEquals(new Dimension(40, 24), frame[0]);
        assertColour(0xFF0000, centre(((ImageIcon) frame[1]).getImage()));
        // Eight zero bytes hold no frame, so slot 1 is null and no exception is thrown.
        assertNull(I4q4.decodeFirstFrame(new ByteArrayInputStream(new byte[8]))[1]);
        // A user data header (an encoder's name) ends the stream headers.
        byte[] m4v = Files.readAllBytes(video().toPath());
        ByteArrayOutputStream named = new ByteArrayOutputStream();
        named.write(m4v, 0, 30);
        // A user data start code and one payload byte are spliced in after the first 30 bytes of
        // the stream; the size read must still be 40 x 24.
        named.write(new byte[] {0, 0, 1, (byte) 0xB2, 'x'});
        named.write(m4v, 30, m4v.length - 30);
        assertEquals(new Dimension(40, 24), I4q4.decodeFirstFrame(new ByteArrayInputStream(named.toByteArray()))[0]);
    }

    @Test
    void slotSchedulerGivesOverlappingMediaDifferentIds()
    {
        // Video and audio both span 0 to 10, so they must get different ids. The logo is pinned to
        // id 1 from 10 to 20, and the music starts at 12, inside that span.
        SlotScheduler s = new SlotScheduler();
        String[] names = {"video", "audio", "logo", "music"};
        double[][] times = {{0, 10}, {0, 10}, {10, 20}, {12, -1}};
        for (int i = 0; i < names.length; i++) {
            if (i == 2) {
                s.addFixedNode(names[i], times[i][0], 1);
            } else {
                s.addNode(names[i], times[i][0]);
            }
            s.setNodeEnd(names[i], times[i][1]);
        }
        // 0 is the result expected when no pinned ids clash.
        assertEquals(0, s.assignSlots());
        assertEquals("OdId:1", s.getNodeId("logo"));
        assertNotEquals(s.getNodeId("video"), s.getNodeId("audio"));
        assertNotEquals(s.getNodeId("logo"), s.getNodeId("music"));
        // The events must come out sorted by time.
        s.buildEvents();
        for (int i = 1; i < s.getEventCount(); i++) {
            assertTrue(s.getEventTime(i - 1) <= s.getEventTime(i));
        }

        // Past 1022 media the ids are reused where times do not overlap, and stay within 1..1022.
        SlotScheduler many = new SlotScheduler();
        // Each node lasts 2 units, so node i overlaps nodes i - 1 and i + 1. With 1100 nodes the
        // 1022 ids must be reused, yet neighbouring nodes never share one.
        for (int i = 0; i < 1100; i++) {
            many.addNode("m" + i, i);
            many.setNodeEnd("m" + i, i + 2);
        }
        assertEquals(0, many.assignSlots());
        for (int i = 0; i < 1100; i++) {
            // substring(5) drops the "OdId:" prefix.
            int id = Integer.parseInt(many.getNodeId("m" + i).substring(5));
            assertTrue(id >= 1 && id <= 1022);
            assertTrue(i == 0 || !many.getNodeId("m" + (i - 1)).equals(many.getNodeId("m" + i)));
        }

        SlotScheduler clash = new SlotScheduler();
        clash.addFixedNode("a", 0, 3);
        clash.setNodeEnd("a", 10);
        clash.addFixedNode("b", 5, 3);
        // a and b are both pinned to id 3 and overlap from 5 to 10, so assignSlots reports 2.
        assertEquals(2, clash.assignSlots());
        clash.addFixedNode("c", 0, 1023);
        // Id 1023 lies outside 1..1022, which is expected to give 3.
        assertEquals(3, clash.assignSlots());
    }

    @Test
    void rtcpSenderReportAndAppPacketRoundTrip() throws Exception
    {
        // These are the six words of one report block; the second word packs 1 into its top byte
        // and 3 into its low 24 bits.
        int[] block = {0x55, (1 << 24) | 3, 400, 12, 0, 0};
        // The packet is 52 bytes: a 4-byte header, 24 bytes of SSRC, NTP time, RTP time and the
        // two counts, then the 24-byte block. That makes 13 words, hence a length field of 12.
        // 0x81 puts version 2 in the top two bits with a report count of 1.
        byte[] sr = new RtcpSenderReport(0x1234, 0x83AA7E8080000000L, 90000, 10, 1000, block).toBytes();
        // Version 2, one report block, type 200, length in words less one.
        assertArrayEquals(new byte[] {(byte) 0x81, (byte) 200, 0, 12}, java.util.Arrays.copyOf(sr, 4));
        // The name given here is longer than four characters; when read back below it is expected
        // as "TEST".
        byte[] app = new RtcpAppPacket(0x1234, "toolong", new int[] {7}).toBytes();
        byte[] both = new byte[sr.length + app.length + 4];
        System.arraycopy(sr, 0, both, 0, sr.length);
        System.arraycopy(app, 0, both, sr.length, app.length);
        // The four extra bytes after the two packets form a header with version 2, count 0 and
        // type 201.
        both[sr.length + app.length] = (byte) 0x80;
        both[sr.length + app.length + 1] = (byte) 201;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(both));
        // Each readRecord call consumes the next packet from the stream and returns it as its own
        // packet class.
        RtcpSenderReport report = (RtcpSenderReport) RtcpPacket.readRecord(in);
        assertEquals(0x1234, report.getSsrc());
        assertEquals(0x83AA7E8080000000L, report.getNtpTime());
        assertEquals(90000, report.getRtpTime());
        assertEquals(10, report.getPacketCount());
        assertEquals(1000, report.getOctetCount());
        assertArrayEquals(block, report.getReports());
        RtcpAppPacket read = (RtcpAppPacket) RtcpPacket.readRecord(in);
        assertEquals("TEST", read.getName());
        assertArrayEquals(new int[] {7}, read.getValues());
        // A receiver report (201) is not read.
        assertNull(RtcpPacket.readRecord(in));
    }
}
